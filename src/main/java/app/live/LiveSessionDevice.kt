/*
 * Describes a connected device; every field may be null.
 */
package app.live

data class LiveSessionDevice(
    val nameDevice: String?,
    val device: String?,
    val app: String?
)
