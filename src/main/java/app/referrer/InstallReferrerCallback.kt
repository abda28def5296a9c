package app.referrer

import app.config2.ReportListener

/**
 * Where the install referrer tracker reports its events; null reports nothing.
 */
interface InstallReferrerCallback {
    val reportListener: ReportListener?
}
