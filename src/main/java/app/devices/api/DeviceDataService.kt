package app.devices.api

import androidx.lifecycle.LiveData
import app.device2.Device2
import com.dalrera.android.services.common.api.data.DataResult

/**
 * The devices connected to the user's account: listed, and deleted one at a time.
 */
interface DeviceDataService {
    /** Loads the list again; the live data gets the list, or the failure of the load. */
    fun observeDevices(): LiveData<DataResult<List<Device2>>>

    suspend fun deleteDevice(deviceId: String): DataResult<Boolean>

    /** Forgets the loaded list, for instance when the user signs out. */
    suspend fun clearDevices()
}
