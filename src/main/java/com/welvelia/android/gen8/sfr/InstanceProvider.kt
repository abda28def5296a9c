/*
 * Install-referrer callback whose report listener is fetched from CoreSettingsProvider on every
 * read.
 */
package com.welvelia.android.gen8.sfr

import app.config2.ReportListener
import app.referrer.InstallReferrerCallback
import app.servicescore.CoreSettingsProvider

class InstanceProvider : InstallReferrerCallback {
override val reportListener: ReportListener
    get() = CoreSettingsProvider.getSettings()
}
