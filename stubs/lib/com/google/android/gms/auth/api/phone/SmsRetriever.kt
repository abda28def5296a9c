package com.google.android.gms.auth.api.phone

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * A stand-in for the SMS retriever of Play services, which is not served: it keeps the consent
 * requests the app makes (the sender each waits for). No message arrives on this machine, so the
 * retrieval broadcast is never sent and the user types the code.
 */
object SmsRetriever {
    const val SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED"
    const val SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND"
    const val EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE"
    const val EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS"
    const val EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT"

    private val requests = mutableListOf<String?>()

    @JvmStatic
    fun getClient(context: Context): SmsRetrieverClient = SmsRetrieverClient(requests)
}

/**
 * Starts waiting for a message from a sender (any sender when null).
 */
class SmsRetrieverClient internal constructor(private val requests: MutableList<String?>) {
    fun startSmsUserConsent(senderPhoneNumber: String?): Task<Void> {
        synchronized(requests) { requests += senderPhoneNumber }
        return Tasks.forResult(null)
    }
}
