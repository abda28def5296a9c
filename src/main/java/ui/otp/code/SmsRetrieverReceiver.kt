package ui.otp.code

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS retriever broadcast. When a message was found, the consent screen it carries is
 * handed to [onConsentIntent] so the user can share the message.
 */
class SmsRetrieverReceiver(private val onConsentIntent: (Intent) -> Unit) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        @Suppress("DEPRECATION")
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        if (status.statusCode == CommonStatusCodes.SUCCESS) {
            @Suppress("DEPRECATION")
            (extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT) as? Intent)?.let(onConsentIntent)
        }
    }
}
