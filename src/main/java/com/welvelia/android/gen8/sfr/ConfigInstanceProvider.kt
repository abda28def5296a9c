package com.welvelia.android.gen8.sfr

import app.config2.ConfigurationRepository
import app.config2.ReportListener
import network.Flow
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import tracking.SettingsHost

/**
 * Both properties resolve their singleton on each read, so nothing is captured when this object is
 * created.
 */
class ConfigInstanceProvider(
    private val clientBuilder: Flow.ClientBuilder,
) : SettingsHost {

    override val reportListener: ReportListener get() = CoreSettingsProvider.getInstance()
    override val configurationRepository: ConfigurationRepository get() = DeviceSettingsProvider.getInstance()
}
