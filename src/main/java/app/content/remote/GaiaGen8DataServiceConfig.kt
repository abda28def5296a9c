/*
 * Immutable settings passed to the search and profile repositories when they are built. Unless the
 * caller overrides them, replay, SVOD and VOD stores are enabled, external and adult stores
 * disabled, and selected customer id enabled.
 */
package app.content.remote

data class GaiaGen8DataServiceConfig(
    val app: String,
    val device: String,
    val endpointGaia: String,
    val endpointGaiaCdn: String,
    val wsUserAgent: String,
    val deviceId: String,
    val deviceName: String,
    val storesReplayEnabled: Boolean = true,
    val storesSvodEnabled: Boolean = true,
    val storesVodEnabled: Boolean = true,
    val storesExternEnabled: Boolean = false,
    val allowAdultStores: Boolean = false,
    val reportXRIDHeader: Boolean = false,
    val enableSelectedCustomerId: Boolean = true
)
