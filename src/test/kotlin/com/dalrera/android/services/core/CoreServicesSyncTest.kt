package com.dalrera.android.services.core

import app.crypto2.DeviceInfo2
import app.servicescore.DeviceSettingsProvider
import app.start.StandInApplication
import com.dalrera.android.services.common.api.data.Poll
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import com.welvelia.android.gen8.sfr.SfrTvMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * The app syncs with the core services when it comes to the foreground: the launcher's start sends
 * the init call (which stores the remote configuration, the polls and the status asked of the app),
 * without the device's id while the user has not given the traffic consent; back from the
 * background, the app calls init again (it sends no use-app call: SfrTvApplication leaves enableUseApp off).
 */
@OptIn(androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi::class, androidx.compose.material3.ExperimentalMaterial3Api::class)
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class CoreServicesSyncTest {

    private val backend = StandInApplication.backends.coreServices
    private val context get() = CoreTestEnv.context

    private fun inits() = backend.appInits[context.packageName] ?: 0

    @Test
    fun theAppSyncsAtStart() {
        val launcher = Robolectric.buildActivity(SfrTvMain::class.java).setup()
        CoreTestEnv.await(what = "init call") { inits() > 0 }
        // No consent given yet: the device is not named.
        assertNull(backend.devices[CoreTestEnv.io { DeviceInfo2.getDeviceId(context) }])
        CoreTestEnv.await(what = "remote configuration") {
            CoreTestEnv.io { DeviceSettingsProvider.getSettings().getConfigValue("checkTimeRange", null) } == "1800"
        }
        var poll: Poll? = null
        ServicesRepositoryInjector.getInstance().wsRepository.pollLiveData.observeForever { poll = it }
        CoreTestEnv.await(what = "poll") { poll != null }
        assertEquals(2, poll!!.nps)

        launcher.pause().stop()
        launcher.start()
        CoreTestEnv.await(what = "second init") { inits() > 1 }
    }
}
