/*
 * Exposes the default FirebaseMessaging instance through any FirebaseApp receiver, which is not
 * used.
 */
package app.messaging

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.FirebaseApp

fun FirebaseApp.getMessaging(): FirebaseMessaging = FirebaseMessaging.getInstance()
