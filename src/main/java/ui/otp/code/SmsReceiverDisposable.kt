/*
 * Unregisters the SMS broadcast receiver from its context when the owning Compose effect is
 * disposed.
 */
package ui.otp.code

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

class SmsReceiverDisposable(private val context: Context, private val smsRetrieverReceiver: SmsRetrieverReceiver) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(smsRetrieverReceiver)
    }
}
