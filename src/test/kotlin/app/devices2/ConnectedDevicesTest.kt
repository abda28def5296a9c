package app.devices2

import android.app.Application
import app.config2.ReportListener
import app.devices.AsgardDeviceDataServiceConfig
import app.devices.AsgardDeviceRepository
import app.devices.api.AsgardDeviceCallback
import app.quavatix.NotificationHolder
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.core.CoreTestEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The connected-devices screen: its view model lists the devices of the signed-in account, as the
 * app's container builds its device service (AppController.deviceDataService), and deletes one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectedDevicesTest {

    /** The signed-in account of the app (AppController.TokenValidator). */
    private class SignedIn(private val token: String) : AsgardDeviceCallback {
        override fun getOkHttpClient(forceRefresh: Boolean) = OkHttpClient()
        override suspend fun getToken() = token
        override suspend fun isAuthenticated() = true
        override fun getEventLogger() = object : ReportListener {}
    }

    @Test
    fun theScreenListsTheDevicesAndDeletesOne() {
        val service = AsgardDeviceRepository(AsgardDeviceDataServiceConfig(CoreTestEnv.baseUrl, "gen8-test"), SignedIn("token-alice"))
        val viewModel = DevicesViewModel(service, NotificationHolder())
        CoreTestEnv.await(what = "device list") { !viewModel.uiState.isLoading }
        assertFalse(viewModel.uiState.inError)
        val shown = viewModel.uiState.devices.map { it.deviceId }
        assertTrue("dev-stb" in shown)

        val deleted = runBlocking(Dispatchers.IO) { viewModel.fetchDevice("dev-stb") }

        assertTrue(deleted is DataResult.Success)
        CoreTestEnv.await(what = "list without the deleted device") {
            viewModel.uiState.devices.map { it.deviceId } == shown - "dev-stb"
        }
    }
}
