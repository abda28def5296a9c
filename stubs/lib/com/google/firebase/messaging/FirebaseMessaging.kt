// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging), which Maven
// Central does not serve. It holds the registration token of this app instance (made on first
// request, kept until deleteToken) and the auto-init flag; nothing is sent anywhere.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.UUID

class FirebaseMessaging private constructor() {

    @Volatile
    private var currentToken: String? = null

    @Volatile
    var isAutoInitEnabled: Boolean = false
        private set

    /** The registration token, made on the first request. */
    val token: Task<String>
        get() = Tasks.forResult(synchronized(this) { currentToken ?: UUID.randomUUID().toString().also { currentToken = it } })

    fun deleteToken(): Task<Void?> {
        synchronized(this) { currentToken = null }
        return Tasks.forResult(null)
    }

    fun setAutoInitEnabled(enabled: Boolean) {
        isAutoInitEnabled = enabled
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

/** The messaging instance of the default Firebase app. */
val Firebase.messaging: FirebaseMessaging
    get() = FirebaseMessaging.getInstance()
