package core

import com.dalrera.android.services.alerting.ui.R

/** The resources of the alerting library's background service. */
object BaseDao2 {
    /** The label a proxy service declares in the manifest to receive the alert work instead of AlertService. */
    val serviceLookupKey: Int get() = R.string.dalreraAlertingServiceLabel

    /** The key of the error event logged when an alert work fails. */
    val errorEventKey: Int get() = R.string.dalreraAlertingServiceErrorKey
}
