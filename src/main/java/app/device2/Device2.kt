/*
 * Holds a device's id, name and mutable delete status, and rebuilds a device from its web-service
 * model so that a fresh fetch keeps the delete status already recorded for the same id. Equality,
 * hashing and toString cover all three fields.
 */
package app.device2

import com.dalrera.android.tv.device.ws.model.AsgardDeviceWsModel

/**
 * Model class of a device
 */
class Device2(
        val deviceId: String,
        val deviceName: String,
        var deleteStatus: AsgardDeviceState?) {

    companion object {
        /**
         * Builds a [Device2] from [deviceWsModel], keeping the delete status of the matching device in [devices]
         */
        fun fromWsModel(deviceWsModel: AsgardDeviceWsModel, devices: List<Device2>): Device2 {
            // Devices match on deviceId only. With duplicate ids, the first entry in devices wins,
            // and no match leaves deleteStatus null.
            val deviceFound = devices.firstOrNull { item -> item.deviceId == deviceWsModel.deviceId }
            // A null deviceName from the web service becomes an empty string. For example, id "a1"
            // with no name gives Device2("a1", "", the delete status of "a1" in devices or null).
            return Device2(deviceId = deviceWsModel.deviceId, deviceName = deviceWsModel.deviceName
                    ?: "", deleteStatus = deviceFound?.deleteStatus)
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Device2) return false

        if (deviceId != other.deviceId) return false
        if (deviceName != other.deviceName) return false
        if (deleteStatus !== other.deleteStatus) return false

        return true
    }

    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + deviceName.hashCode()
        result = 31 * result + (deleteStatus?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Device(deviceId=$deviceId, deviceName=$deviceName, deleteStatus=$deleteStatus)"
    }
}
