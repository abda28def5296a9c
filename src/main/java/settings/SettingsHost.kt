package settings

import app.config2.ConfigurationRepository
import app.config2.ReportListener

/**
 * What a library of the app is given to report with and to read the remote configuration from.
 */
interface SettingsHost {
    val reportListener: ReportListener
    val configurationRepository: ConfigurationRepository
}
