package intents

import android.content.Intent
import android.os.Bundle
import com.dalrera.android.services.alerting.ip.AlertData

/**
 * The extras of an alert intent: the alert itself (as its bundle), and for a callback the source
 * and the action the user chose. util.AlertIntentUtils reads them back.
 */
object AlertIntentExtras {
    const val EXTRA_ALERT_DATA = "com.dalrera.services.alerting.ALERT_DATA"
    const val EXTRA_SOURCE = "com.dalrera.services.alerting.ALERT_CALLBACK.source"
    const val EXTRA_ACTION = "com.dalrera.services.alerting.ALERT_CALLBACK.action"

    fun putAlertData(intent: Intent, alertData: AlertData, source: String?, action: String?, extras: Bundle?) {
        intent.putExtra(EXTRA_ALERT_DATA, alertData.toBundle(null))
        if (source != null) intent.putExtra(EXTRA_SOURCE, source)
        if (action != null) intent.putExtra(EXTRA_ACTION, action)
        if (extras != null) intent.putExtras(extras)
    }
}
