/*
 * Settings for ad loading: the app and device identity, the maagic API version and environment,
 * the VAST and media load timeouts in milliseconds, and whether IMA's default UI elements are
 * turned off.
 */
package com.welvelia.android.exoplayer.v2.vast

import maagic.ApiVersion

data class AdLoaderConfig(
    val appId: String,
    val deviceType: String,
    val appVersion: String,
    val osVersion: String,
    val directAdLoader: Boolean = false,
    val maagicVersion: ApiVersion = ApiVersion.V2,
    val maagicEndPointMode: Environment2 = Environment2.PROD,
    val vastLoadTimeoutMs: Int = 5000,
    val mediaLoadTimeoutMs: Int = 7000,
    val disableDefaultIMAUiElements : Boolean = false
)
