package app.update

import android.content.Intent
import com.dalrera.android.services.common.api.data.StatusAction
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The update check: at the app's start the core services' back end (init) answers the action the
 * app's version calls for (1.0 is below the latest version, 99.0: an update is recommended); the
 * main screen's update view model turns it into the update dialog, whose button opens the store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UpdateCheckTest {

    @Test
    fun `a newer version is proposed and its button opens the store`() {
        AppServicesTestEnv.start()
        val app = RuntimeEnvironment.getApplication()
        // As the app does when an activity starts (ExitReasonTracker).
        ServicesRepositoryInjector.getInstance().sessionManager.initApp(null)
        val viewModel = UpdateViewModel(app)
        viewModel.checkForUpdate()

        val dialog = AppServicesTestEnv.await { viewModel.uiStateFlow.value as? UpdateAction.SunRemoteStatus }
        assertEquals(StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED, dialog.status.action)
        assertEquals("A new version is available", dialog.status.message)

        viewModel.handleDialogStatus(dialog.status)
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.welvelia.android.gen8.sfr", store.dataString)
        assertEquals(UpdateAction.NoAction, viewModel.uiStateFlow.value)
    }

    @Test
    fun `a version below the minimum must upgrade and the app closes`() {
        AppServicesTestEnv.start()
        val app = RuntimeEnvironment.getApplication()
        // The installed version is older than the back end's minimum (0.1).
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "0.0.9"
        ServicesRepositoryInjector.getInstance().sessionManager.initApp(null)
        val viewModel = UpdateViewModel(app)
        viewModel.checkForUpdate()

        val dialog = AppServicesTestEnv.await { viewModel.uiStateFlow.value as? UpdateAction.SunRemoteStatus }
        assertEquals(StatusAction.ACTION_UPGRADE_MODE_MANDATORY, dialog.status.action)

        viewModel.handleDialogStatus(dialog.status)
        assertEquals("market://details?id=com.welvelia.android.gen8.sfr", shadowOf(app).nextStartedActivity.dataString)
        // The main screen closes on this event: the app can't be used until it is updated.
        assertEquals(UpdateViewModel.UpdateEvent.FinishActivityEvent, runBlocking { withTimeout(5_000) { viewModel.installFlow.first() } })
    }
}
