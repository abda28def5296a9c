/*
 * Holds a Firebase Analytics instance that the companion factory creates only when the private
 * property is first read.
 */
package app.analytics3

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import org.slf4j.LoggerFactory

class FirebaseAnalyticsHolder() {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads share one instance.
     */
    private val firebaseAnalytics: FirebaseAnalytics by lazy { createFirebaseAnalytics() }

    companion object {

        private val logger = LoggerFactory.getLogger(FirebaseAnalyticsHolder::class.java)

        private fun createFirebaseAnalytics(): FirebaseAnalytics = Firebase.analytics
    }
}
