package com.welvelia.android.gen8.sfr

import okhttp3.OkHttpClient as Flow
import app.settings2.SettingsHelper
import sdk.SdkListener

/**
 * Every read of dispatcher builds a new Flow from a default builder.
 */
class TvServicesProvider : SdkListener {
override val dispatcher: Flow
    get() = with(SettingsHelper) { Flow.Builder().orDefault() }.build()
}
