package app.timecheck

import android.os.Looper
import androidx.lifecycle.viewModelScope
import app.update.AppServicesTestEnv
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import kotlinx.coroutines.launch
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystem
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.Instant

/**
 * The device clock check: the app's start asks the core services' back end (init), which answers
 * with its time; the main screen's clock view model compares it with the device's and reports a
 * clock out of the allowed range (the remote setting checkTimeRange, 1800 s).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ClockCheckTest {

    /** Sets the clock the app reads to now plus [offset]. */
    private fun setDeviceClock(offset: Duration) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().plus(offset).toEpochMilli() - ShadowSystem.currentTimeMillis()))
    }

    private fun check(offset: Duration): CheckTimeViewModel {
        AppServicesTestEnv.start()
        val app = RuntimeEnvironment.getApplication()
        setDeviceClock(offset)
        val viewModel = CheckTimeViewModel(app)
        viewModel.viewModelScope.launch { viewModel.collectCheckTimeData() }
        val calls = AppServicesTestEnv.server.calls.count { it.contains("initapp") }
        // As the app does when an activity starts (ExitReasonTracker).
        ServicesRepositoryInjector.getInstance().sessionManager.initApp(null)
        val end = System.currentTimeMillis() + 10_000
        while (AppServicesTestEnv.server.calls.count { it.contains("initapp") } == calls && System.currentTimeMillis() < end) Thread.sleep(20)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        return viewModel
    }

    @Test
    fun `a device clock two hours late is told to the user`() {
        val viewModel = check(Duration.ofHours(-2))
        assertFalse(viewModel.checkTimeValidFlow.value)
        assertTrue(viewModel.checkTimeErrorFlow.value)
        viewModel.dismissError()
        assertFalse(viewModel.checkTimeErrorFlow.value)
    }

    @Test
    fun `a clock ten minutes off stays within the allowed range`() {
        val viewModel = check(Duration.ofMinutes(10))
        assertTrue(viewModel.checkTimeValidFlow.value)
        assertFalse(viewModel.checkTimeErrorFlow.value)
    }
}
