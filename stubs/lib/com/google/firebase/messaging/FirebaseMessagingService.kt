// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), which
// Maven Central does not serve: the service the push messages and new tokens are handed to.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
