/*
 * Checks AsgardDeviceRepository against a devices server through a Callback that controls the
 * token and sign-in state. Failures are unwrapped to ServiceError and compared by their error
 * value. The list is read through observeDevices with loadedDevices, which waits until a value
 * meeting the test's condition is posted. The last test needs no server and only rebuilds a device
 * from its web model.
 */
package app.devices

import android.app.Application
import app.config2.ReportListener
import app.device2.AsgardDeviceState
import app.device2.Device2
import app.device2.ServiceError
import app.devices.api.AsgardDeviceCallback
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.core.CoreTestEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The rules of the device service against the devices stand-in: service error codes, no call
 * without a signed-in account, and the state of a device being deleted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AsgardDeviceRepositoryTest {

    /**
     * The token may be null and signedIn may be false, so the tests can reach both refusals. Each
     * request gets a new OkHttpClient and an event logger that does nothing.
     */
    private class Callback(private val token: String?, private val signedIn: Boolean = true) : AsgardDeviceCallback {
        override fun getOkHttpClient(forceRefresh: Boolean) = OkHttpClient()
        override suspend fun getToken() = token
        override suspend fun isAuthenticated() = signedIn
        override fun getEventLogger() = object : ReportListener {}
    }

    private fun repository(token: String?, signedIn: Boolean = true) = AsgardDeviceRepository(
        AsgardDeviceDataServiceConfig(CoreTestEnv.baseUrl, "gen8-test"),
        Callback(token, signedIn)
    )

    /** The list the repository posts once it has loaded (and [until] holds for it). */
    private fun AsgardDeviceRepository.loadedDevices(
        until: (DataResult<List<Device2>>) -> Boolean = { true }
    ): DataResult<List<Device2>> {
        // The observer is registered forever and never removed; result holds the latest value
        // posted.
        val live = observeDevices()
        var result: DataResult<List<Device2>>? = null
        live.observeForever { result = it }
        // The wait ends once a posted value exists and until accepts it. The default accepts the
        // first value.
        CoreTestEnv.await(what = "device list") { result?.let(until) == true }
        return result!!
    }

    @Test
    fun deletingAnUnknownDeviceFailsWithTheServiceCode() {
        // The delete runs on Dispatchers.IO.
        val result = runBlocking(Dispatchers.IO) { repository("token-bob").deleteDevice("dev-none") }

        val error = (result as DataResult.Failure).error as DataError.WsError<*>
        // The service's error code arrives as a WsError wrapping a ServiceError.
        assertEquals("DEVICE_NOT_FOUND", (error.wsError as ServiceError).toErrorValue())
        // The failed delete leaves the account's device list as it was.
        assertEquals(listOf("dev-bob"), CoreTestEnv.devices.deviceIds("token-bob"))
    }

    @Test
    fun withoutATokenNothingIsCalled() {
        val calls = CoreTestEnv.server.calls.size
        // A null token with the account signed in gives abort_empty_token.
        val signedIn = repository(null).loadedDevices() as DataResult.Failure
        // An empty token while signed out gives abort_not_authenticated.
        val signedOut = repository("", signedIn = false).loadedDevices() as DataResult.Failure

        assertEquals("abort_empty_token", ((signedIn.error as DataError.AppError<*>).appError as ServiceError).toErrorValue())
        assertEquals("abort_not_authenticated", ((signedOut.error as DataError.AppError<*>).appError as ServiceError).toErrorValue())
        // Neither refusal sent a request.
        assertEquals(calls, CoreTestEnv.server.calls.size)
    }

    @Test
    fun aDeviceBeingDeletedIsMarkedUntilTheAnswer() {
        // The device "a" is already marked DELETING in the current list.
        val devices = listOf(Device2("a", "A", AsgardDeviceState.DELETING))
        val model = com.dalrera.android.tv.device.ws.model.AsgardDeviceWsModel("a", null)
        // Rebuilding "a" from a model with a null name keeps the DELETING state from the matching
        // id in the list and turns the name into "".
        val rebuilt = Device2.fromWsModel(model, devices)
        assertEquals(AsgardDeviceState.DELETING, rebuilt.deleteStatus)
        assertEquals("", rebuilt.deviceName)
    }
}
