package com.welvelia.android.gen8.sfr

import okhttp3.OkHttpClient
import app.settings2.SettingsHelper
import sdk.SdkListener

/**
 * Every read of dispatcher builds a new OkHttpClient from a default builder.
 */
class TvServicesProvider : SdkListener {
override val dispatcher: OkHttpClient
    get() = with(SettingsHelper) { OkHttpClient.Builder().orDefault() }.build()
}
