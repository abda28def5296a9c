package app.messaging

import com.google.firebase.messaging.FirebaseMessaging
import common.FirebaseApp

/**
 * The receiver is unused; this always returns the default FirebaseMessaging instance.
 */
fun FirebaseApp.getMessaging(): FirebaseMessaging = FirebaseMessaging.getInstance()
