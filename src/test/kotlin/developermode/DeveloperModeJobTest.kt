package developermode

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.MutableCreationExtras
import app.base.BaseApplication
import app.devmode.DeveloperModeItem
import app.start.StandInApplication
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The developer-mode screen's job, opened as the more tab opens it: its view model from its own
 * factory over the program's container. It lists the container's settings; choosing the production
 * choice of a back end's drop-down saves without error, and the app still reads that back end's
 * address from its settings (this build's developer-mode service keeps no state).
 */
@RunWith(RobolectricTestRunner::class)
class DeveloperModeJobTest {

    @Test
    fun choosingABackEndKeepsTheAppOnItsConfiguredAddress() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val extras = MutableCreationExtras().apply { set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, app) }
        val viewModel = DeveloperModeViewModel.factory().create(DeveloperModeViewModel::class.java, extras)

        val gaia = viewModel.getDevices(app).filterIsInstance<DeveloperModeItem.DeveloperModeDropDown>()
            .first { it.id == "gaia_config" }
        val prod = app.getString(com.welvelia.android.gen8.sfr.R.string.dev_mode_env_prod)
        assertTrue(gaia.availableConfigs.toString(), gaia.availableConfigs.contains(prod))

        // The save runs on Dispatchers.IO; a failure there reaches the default uncaught handler.
        var failure: Throwable? = null
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> failure = e }
        try {
            viewModel.saveConfig(gaia.id, prod)
            runBlocking { viewModel.viewModelScope.coroutineContext.job.children.forEach { it.join() } }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertNull(failure)

        val server = StandInApplication.backends.server
        assertEquals(server.baseUrl + "/", app.sessionManager.workerSource.endpointGaia)
    }
}
