/*
 * Supplies analytics with a settings host. Each read of either property calls getSettings anew on
 * CoreSettingsProvider or DeviceSettingsProvider.
 */
package com.welvelia.android.gen8.sfr

import app.config2.ConfigurationRepository
import app.config2.ReportListener
import okhttp3.OkHttpClient
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import settings.SettingsHost

class ConfigInstanceProvider(
    private val clientBuilder: OkHttpClient.Builder,
) : SettingsHost {

    override val reportListener: ReportListener get() = CoreSettingsProvider.getSettings()
    override val configurationRepository: ConfigurationRepository get() = DeviceSettingsProvider.getSettings()
}
