package com.welvelia.android.gen8.core.app.account

import android.content.Intent
import android.os.Looper
import app.base.BaseApplication
import com.welvelia.android.gen8.core.Gen8MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val lines = app.sessionManager.lineSelectionManager
        runBlocking { lines.fetchProfileData("alice@example.test", "Alice2024") }
        assertNotNull(runBlocking { lines.getActiveAccountToken() })
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()

        main.launchSessionSetup()

        var next: Intent? = null
        val end = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (next == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            next = shadowOf(main).nextStartedActivity
            Thread.sleep(20)
        }
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        assertNull(runBlocking { lines.getActiveAccountToken() })
    }
}
