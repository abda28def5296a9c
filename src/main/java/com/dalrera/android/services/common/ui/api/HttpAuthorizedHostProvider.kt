package com.dalrera.android.services.common.ui.api

import androidx.annotation.Keep
import androidx.annotation.UiThread

/**
 * Describe the web hosts and ressource allowed to be displayed
 */
@Keep
interface HttpAuthorizedHostProvider {

    /**
     * Secure url host authorized to be operated
     */
    @get:UiThread
    val httpsUrlHosts: Array<String>

    /**
     * Non secure url host authorized to be operated
     */
    @get:UiThread
    val httpUrlHosts: Array<String>

    /**
     * Ressource authorized by secure url
     */
    @get:UiThread
    val httpsResourceHosts: Array<String>

    /**
     * Ressource authorized by non-secure url
     */
    @get:UiThread
    val httpResourceHosts: Array<String>
}
