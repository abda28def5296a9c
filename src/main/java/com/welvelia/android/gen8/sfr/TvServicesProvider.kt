package com.welvelia.android.gen8.sfr

import network.Flow
import app.settings2.SettingsHelper
import sdk.SdkListener

/**
 * Every read of dispatcher builds a new Flow from a default builder.
 */
class TvServicesProvider : SdkListener {
override val dispatcher: Flow
    get() = SettingsHelper.orDefault(Flow.ClientBuilder()).build()
}
