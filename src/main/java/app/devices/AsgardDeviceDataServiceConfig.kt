/*
 * Settings handed to the device repository: endpoint, user agent, and a header flag that is off by
 * default.
 */
package app.devices

data class AsgardDeviceDataServiceConfig(
    val endpointAsgard: String,
    val wsUserAgent: String,
    val reportXRIDHeader: Boolean = false
)
