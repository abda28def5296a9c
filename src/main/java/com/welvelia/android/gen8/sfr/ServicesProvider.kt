package com.welvelia.android.gen8.sfr

import app.config2.ReportListener
import core.sfr.CoreSfrCallback
import okhttp3.OkHttpClient
import app.settings2.SettingsHelper
import app.servicescore.CoreSettingsProvider

/**
 * Both properties are getters. Each read returns the current singleton or a newly built OkHttpClient.
 */
class ServicesProvider : CoreSfrCallback {
override val reportListener: ReportListener
    get() = CoreSettingsProvider.getSettings()
override val dispatcher: OkHttpClient
    get() = with(SettingsHelper) { OkHttpClient.Builder().orDefault() }.build()
}
