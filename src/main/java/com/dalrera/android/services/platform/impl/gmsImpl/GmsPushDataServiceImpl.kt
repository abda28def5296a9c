/*
 * Adapts Firebase Cloud Messaging to the XmsPushDataService contract. It converts incoming
 * Firebase messages into the shared RemoteMessage type and fetches the Firebase registration token
 * asynchronously. requestToken attaches a completion listener to the token task. deliverToken then
 * passes the token, tagged PushProvider.FIREBASE, to the listener only when the task succeeded. On
 * failure the listener is never called.
 */
package com.dalrera.android.services.platform.impl.gmsImpl

import android.os.Parcelable
import org.slf4j.LoggerFactory
import com.dalrera.android.services.platform.interfaces.XmsPushDataService
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import push.PushProvider

internal class GmsPushDataServiceImpl : XmsPushDataService {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(GmsPushDataServiceImpl::class.java)

        /**
         * This runs from the completion listener, so the task is already finished. A failed or
         * cancelled task is dropped without notice.
         */
        private fun Task<String>.deliverToken(callback: XmsPushDataService.SuccessListener) {
            if (isSuccessful) {
                callback.onSuccess(PushProvider.FIREBASE, result!!)
            }
        }
    }

    /**
     * Any parcelable that is not a Firebase RemoteMessage yields null, so callers can test unknown
     * payloads without catching exceptions.
     */
    override fun toRemoteMessage(parcelable: Parcelable): XmsPushDataService.RemoteMessage? {
        return if (parcelable is com.google.firebase.messaging.RemoteMessage) {
            GmsRemoteMessage(parcelable)
        } else {
            null
        }
    }

    override fun requestToken(successListener: XmsPushDataService.SuccessListener) {

        // On obtient une instance de l'interface permettant d'obtenir le token généré par firebase
        val firebaseInstance = FirebaseMessaging.getInstance()

        // Récupération du token Firebase (mécanisme asynchrone)
        firebaseInstance.token.addOnCompleteListener { task -> task.deliverToken(successListener) }
    }

    /**
     * Reads data, collapse key, sender and message id once, at construction time.
     */
    class GmsRemoteMessage(mRemoteMessage: com.google.firebase.messaging.RemoteMessage) :
        XmsPushDataService.RemoteMessage(
            data = mRemoteMessage.data,
            collapseKey = mRemoteMessage.collapseKey,
            from = mRemoteMessage.from,
            messageId = mRemoteMessage.messageId
        )
}
