/*
 * Lists the supported box types, each flagged active or not, and maps a network service discovery
 * result to a type by its service name prefix.
 */
package app.remotecontrol2

import android.net.nsd.NsdServiceInfo

/**
 * Type of box discover
 */
enum class StbType(val isActive: Boolean) {
    /**
     * EVO has no prefix mapping, so fromServiceInfo never returns it.
     */
    EVO(isActive = true),
    LABOX(isActive = true),
    STB7(isActive = true),
    STB8(isActive = true),
    ;

    companion object {
        private const val LABOX_AVAHI_SERVICE_NAME_PREFIX = "ws_server"

        private const val STB7_AVAHI_SERVICE_NAME_PREFIX = "STB7"

        private const val STB8_AVAHI_SERVICE_NAME_PREFIX = "STB8"

        /**
         * Prefixes are checked in order and the first match wins. A name that matches none returns
         * null.
         */
        fun fromServiceInfo(nsdServiceInfo: NsdServiceInfo): StbType? =
            when {
                nsdServiceInfo.serviceName.startsWith(LABOX_AVAHI_SERVICE_NAME_PREFIX) -> LABOX
                nsdServiceInfo.serviceName.startsWith(STB7_AVAHI_SERVICE_NAME_PREFIX) -> STB7
                nsdServiceInfo.serviceName.startsWith(STB8_AVAHI_SERVICE_NAME_PREFIX) -> STB8
                else -> null
            }
    }

}
