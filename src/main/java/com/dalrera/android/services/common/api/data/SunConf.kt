package com.dalrera.android.services.common.api.data

/**
 * Sun configuration: Prod, Qlf or another url
 */
sealed interface SunConf {
    object Prod : SunConf
    object Qlf : SunConf
    /**
     * Prod and Qlf are singletons; only Other carries a url.
     */
    data class Other(val url: String) : SunConf
}
