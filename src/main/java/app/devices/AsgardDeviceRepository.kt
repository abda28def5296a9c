/*
 * Keeps an in-memory device list filled from a data source and publishes copies of it through
 * LiveData. Each call to observeDevices starts a background load and returns the current LiveData.
 * Every load takes a ticket from loadCount and swaps in its list only if no later load or clear
 * has moved the counter. clearDevices moves the counter, empties the list and replaces the
 * LiveData, so holders of the old instance get no further posts. deleteDevice marks the device
 * DELETING, calls the data source, marks the outcome on whichever list is current, then reloads.
 */
package app.devices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.device2.AsgardDeviceState
import app.device2.Device2
import app.device3.DeviceRepository
import app.devices.api.AsgardDeviceCallback
import app.devices.api.DeviceDataService
import com.dalrera.android.services.common.api.data.DataResult
import org.slf4j.LoggerFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AsgardDeviceRepository(
    config: AsgardDeviceDataServiceConfig,
    callback: AsgardDeviceCallback
) : DeviceDataService {

    /**
     * Both fetching and deleting go through this source, and it gets the same config and callback
     * this repository was built with.
     */
    private val dataSource: DeviceRepository = DeviceRepository(
        config = config,
        callback = callback
    )

    /**
     * Volatile because the list is replaced whole, and deleteDevice reads it outside the lock.
     */
    @Volatile
    private var devices = ArrayList<Device2>()
    private var devicesLiveData = MutableLiveData<DataResult<List<Device2>>>()

    /** Counts the loads started and the clears: only the latest load may swap in its list. */
    private var loadCount = 0

    /**
     * The posted list is new, but it holds the same Device2 objects, so a later deleteStatus
     * change shows on entries already posted, while a later swap of devices does not alter it.
     */
    private fun postDevices() {
        val savedDevices = ArrayList<Device2>()
        savedDevices.addAll(devices)
        devicesLiveData.postValue(DataResult.Success(savedDevices))
    }

    private fun loadDevices() {
        // Example: load A takes 1 and load B takes 2; if A's answer arrives after B started,
        // loadCount is 2 and A is dropped.
        val load = synchronized(this) { ++loadCount }
        CoroutineScope(Dispatchers.IO).launch {
            // The request runs outside the lock, so clear and delete are not blocked while it
            // waits.
            val devicesResult = dataSource.getDevices()
            synchronized(this@AsgardDeviceRepository) {
                // A load started later, or a clear, has made this answer stale.
                if (load != loadCount) return@launch
                when (devicesResult) {
                    is DataResult.Success -> {
                        val loadedDevices = ArrayList<Device2>()
                        for (model in devicesResult.result) {
                            // The old list is still in devices here and is passed to each
                            // conversion; it is replaced only after all models are converted.
                            loadedDevices.add(Device2.fromWsModel(model, devices))
                        }
                        devices = loadedDevices
                        postDevices()
                    }
                    is DataResult.Failure -> {
                        // On failure the current list stays, and observers receive the error
                        // instead of a list.
                        devicesLiveData.postValue(DataResult.Failure(devicesResult.error))
                    }
                }
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(AsgardDeviceRepository::class.java)
    }

    override suspend fun clearDevices() {
        synchronized(this) {
            // Bumping the ticket makes any load still in flight stale, so it cannot refill the
            // cleared list.
            loadCount++
            devices = ArrayList<Device2>()
            devicesLiveData = MutableLiveData()
        }
    }

    /**
     * Every call starts a new load, even when one is already running; only the latest answer is kept.
     */
    override fun observeDevices(): LiveData<DataResult<List<Device2>>> {
        // The load posts later through postValue, to whichever LiveData instance is current when
        // its answer arrives.
        loadDevices()
        return devicesLiveData
    }

    override suspend fun deleteDevice(deviceId: String): DataResult<Boolean> {
        // If no device matches, nothing is marked, but the list is still posted and the delete
        // still requested.
        val deletedDevice = devices.firstOrNull {
            it.deviceId == deviceId
        }
        deletedDevice?.let {
            it.deleteStatus = AsgardDeviceState.DELETING
        }
        postDevices()

        val deleteDeviceResult = dataSource.deleteDevice(deviceId)

        // A load that ended while the request ran has swapped in new devices, so the final status
        // goes on the current one.
        return when (deleteDeviceResult) {
            is DataResult.Success -> {
                synchronized(this) { devices.firstOrNull { it.deviceId == deviceId }?.deleteStatus = AsgardDeviceState.SUCCESS }
                postDevices()
                // This reload's ticket also makes any load started before it stale.
                loadDevices()
                DataResult.Success(true)
            }
            is DataResult.Failure -> {
                synchronized(this) { devices.firstOrNull { it.deviceId == deviceId }?.deleteStatus = AsgardDeviceState.ERROR }
                postDevices()
                loadDevices()
                // A failed delete still reloads, so the list reflects the server either way.
                DataResult.Failure(deleteDeviceResult.error)
            }
        }
    }
}
