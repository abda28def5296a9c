/*
 * Immutable devices screen state: loading and error flags plus a device list that defaults to
 * empty.
 */
package app.devices2

import app.device2.Device2

data class DevicesUiState(
    val isLoading: Boolean = false,
    val inError: Boolean = false,
    val devices: List<Device2> = listOf(),
)
