package util

import android.content.Intent
import android.os.Bundle
import androidx.core.content.IntentCompat
import com.dalrera.android.services.alerting.ip.AlertData
import intents.AlertIntentExtras

/** Reads the alert put in an intent by AlertIntentExtras. */
object AlertIntentUtils {
    /** The alert of this intent, or null when it carries none. */
    fun getAlertData(intent: Intent): AlertData? =
        IntentCompat.getParcelableExtra(intent, AlertIntentExtras.EXTRA_ALERT_DATA, Bundle::class.java)?.let { AlertData(it) }
}
