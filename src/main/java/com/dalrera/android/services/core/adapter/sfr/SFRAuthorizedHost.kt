/*
 * Supplies fixed host suffix lists for each HttpAuthorizedHostProvider getter, each returning a
 * companion array. Secure lists cover every host constant, while plain HTTP is limited to the CDN
 * for URLs and to the CDN and static host for resources.
 */
package com.dalrera.android.services.core.adapter.sfr

import androidx.annotation.Keep
import com.dalrera.android.services.common.ui.api.HttpAuthorizedHostProvider

/**
 * Default [HttpAuthorizedHostProvider] implementation
 */
@Keep
class SFRAuthorizedHost : HttpAuthorizedHostProvider {

    override val httpsUrlHosts: Array<String>
        get() {
            // The same array instance is returned on every call, so writing into it changes what
            // later callers see.
            return SFR_HTTPS_URL_HOSTS
        }

    override val httpUrlHosts: Array<String>
        get() {
            return SFR_HTTP_URL_HOSTS
        }

    override val httpsResourceHosts: Array<String>
        get() {
            return SFR_HTTPS_RESOURCE_HOSTS
        }

    override val httpResourceHosts: Array<String>
        get() {
            return SFR_HTTP_RESOURCE_HOSTS
        }

    companion object {

        // ------------------------------
        // -- HOST
        // ------------------------------
        private const val HOST_SFR = ".carrier.example"
        /**
         * Every entry starts with a dot, so each names a domain suffix rather than a single host.
         */
        private const val HOST_RED = ".discount-carrier.example"
        private const val HOST_CDN = ".cdn.carrier.example"
        private const val HOST_STATIC = ".static-carrier.example"

        // ------------------------------
        // -- URL
        // ------------------------------
        private val SFR_HTTPS_URL_HOSTS = arrayOf(
                HOST_SFR,
                HOST_RED,
                HOST_CDN)
        /**
         * Only the CDN host is listed for pages over plain HTTP.
         */
        private val SFR_HTTP_URL_HOSTS = arrayOf(
                HOST_CDN)

        // ------------------------------
        // -- RESOURCES
        // ------------------------------
        private val SFR_HTTPS_RESOURCE_HOSTS = arrayOf(
                HOST_SFR,
                HOST_RED,
                HOST_CDN,
                HOST_STATIC
        )
        /**
         * Plain HTTP resources add the static host to the CDN, still excluding the two main hosts.
         */
        private val SFR_HTTP_RESOURCE_HOSTS = arrayOf(
                HOST_CDN,
                HOST_STATIC
        )
    }
}
