package app.device2

/**
 * Progress of the deletion of a device.
 */
enum class AsgardDeviceState {
    DELETING,
    SUCCESS,
    ERROR
}
