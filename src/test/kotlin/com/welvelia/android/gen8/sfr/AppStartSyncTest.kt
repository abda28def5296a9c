package com.welvelia.android.gen8.sfr

import android.app.Activity
import app.start.StandInApplication
import com.dalrera.android.services.core.CoreTestEnv
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The application (the manifest's SfrTvApplication) starts the services core; when its first
 * activity starts, the app syncs with the core services (the init call). The use-app call stays
 * off: the application builds the services core without enableUseApp.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartSyncTest {

    @Test
    fun theAppSyncsWithTheCoreServicesWhenItsFirstActivityStarts() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SfrTvApplication)
        // The application (StandInApplication) pointed the app's endpoints at its stand-in back ends before its start.
        val server = StandInApplication.backends.server
        Robolectric.buildActivity(Activity::class.java).setup()
        CoreTestEnv.await(what = "init call", detail = { server.calls }) {
            server.calls.any { it.startsWith("POST /initapp/v1") }
        }
    }
}
