// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics), which Maven
// Central does not serve. One instance per process, bound to the application context; it sends
// nothing anywhere.
package com.google.firebase.analytics

import android.content.Context
import com.google.firebase.Firebase
import com.google.firebase.app

class FirebaseAnalytics private constructor(private val context: Context) {

    /** Whether events may be collected and sent. */
    @Volatile
    var isCollectionEnabled: Boolean = true
        private set

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        isCollectionEnabled = enabled
    }

    companion object {
        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance ?: synchronized(this) {
            instance ?: FirebaseAnalytics(context.applicationContext ?: context).also { instance = it }
        }
    }
}

/** The analytics instance of the default Firebase app. */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(app.applicationContext)
