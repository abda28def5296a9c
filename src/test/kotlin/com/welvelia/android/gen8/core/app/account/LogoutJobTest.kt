/*
 * Drives a log-out end to end with Robolectric's paused looper. It signs in on the land line,
 * checks that an account token exists, starts the main activity and calls its session setup. It
 * then waits for the next started screen, expects the login activity, and checks that the token is
 * gone.
 */
package com.welvelia.android.gen8.core.app.account

import app.start.Screens
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.core.Gen8MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Logging out from the main screen (the more menu's log-out entry calls
 * Gen8MainActivity.launchSessionSetup): the signed-in account's data is cleared and the login
 * screen opens.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class LogoutJobTest {

    @Test
    fun loggingOutClearsTheAccountAndOpensTheLoginScreen() {
        val lines = AppServicesTestEnv.signInOnLandLine().sessionManager.lineSelectionManager
        // This check before log-out gives the final null assertion meaning, because a test that
        // never signed in would also see no token.
        assertNotNull(runBlocking { lines.getActiveAccountToken() })
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()

        main.launchSessionSetup()

        val next = Screens.nextScreen(main, Duration.ofSeconds(15))
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        assertNull(runBlocking { lines.getActiveAccountToken() })
    }
}
