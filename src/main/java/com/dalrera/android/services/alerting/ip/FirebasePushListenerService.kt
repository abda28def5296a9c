/*
 * Receives Firebase Cloud Messaging callbacks and hands them to the app's alert manager. Incoming
 * messages are converted first and then passed to handlePushMessage. New tokens are registered
 * under the Firebase push provider. Exceptions from either path are logged and not rethrown.
 */
package com.dalrera.android.services.alerting.ip

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import core.AppContainer
import org.slf4j.LoggerFactory
import push.PushProvider

/**
 * A service that extends FirebaseMessagingService.
 * This allows the app to do interesting things like handle incoming messages
 */
class FirebasePushListenerService : FirebaseMessagingService() {

    companion object {
        private val logger = LoggerFactory.getLogger(FirebasePushListenerService::class.java)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        try {
            // If the converter returns null, the message is dropped and handlePushMessage is never
            // called.
            AppContainer.getInstance().getAlertManager().getMessageConverter().toRemoteMessage(message)?.let { rm ->
                AppContainer.getInstance().getAlertManager().handlePushMessage(rm)
            }
        } catch (e: Exception) {
            logger.error("Failed to handle incoming push message", e)
        }
    }

    override fun onNewToken(token: String) {
        try {
            AppContainer.getInstance().getAlertManager().handleNewToken(PushProvider.FIREBASE, token)
        } catch (e: Exception) {
            logger.error("Failed to register new push token", e)
        }
    }
}
