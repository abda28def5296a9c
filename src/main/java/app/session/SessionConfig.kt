package app.session

import app.config2.ReportListener

/**
 * What the session service is given to report its calls with.
 */
interface SessionConfig {
    fun getReportListener(): ReportListener
}
