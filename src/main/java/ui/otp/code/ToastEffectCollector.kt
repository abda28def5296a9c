/*
 * Shows each ShowToast effect as a short Toast, resolving the message text against the stored
 * context at the moment the effect arrives.
 */
package ui.otp.code

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import otp.OtpEffect

/**
 * Coletor que exibe como Toast as mensagens dos efeitos emitidos pelo ViewModel.
 */
internal class ToastEffectCollector(
    private val context: Context,
) : FlowCollector<OtpEffect> {
    override suspend fun emit(value: OtpEffect) {
        handleEffect(value)
    }

    private fun handleEffect(effect: OtpEffect) = when (effect) {
        is OtpEffect.ShowToast -> {
            // The message is resolved with asString(context) for each effect, and the Toast uses
            // LENGTH_SHORT.
            Toast.makeText(
                context,
                effect.message.asString(context),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}
