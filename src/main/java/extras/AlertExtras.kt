package extras

import android.content.Intent
import com.dalrera.android.services.alerting.ip.AlertData
import intents.AlertIntentExtras

/** Puts the alert, the chosen action and its source in this intent (see AlertIntentExtras). */
fun Intent.putAlertExtras(alertData: AlertData, action: String?, source: String?): Intent = apply {
    AlertIntentExtras.putAlertData(this, alertData, source, action, null)
}
