/*
 * Exposes one lazily created FirebaseAnalytics, built from the default app's context, as a
 * property on Firebase.
 */
package app.analytics

import com.google.firebase.Firebase
import com.google.firebase.app
import com.google.firebase.analytics.FirebaseAnalytics

private val lock = Object()
@Volatile
private var analyticsInstance: FirebaseAnalytics? = null

val Firebase.firebaseAnalytics: FirebaseAnalytics
    get() {
        if (analyticsInstance == null) {
            synchronized(lock) {
                // Checked again under the lock so that two threads racing past the first check
                // create only one instance.
                if (analyticsInstance == null) {
                    // Uses the default app's context, so every receiver shares one instance.
                    analyticsInstance = FirebaseAnalytics.getInstance(Firebase.app.applicationContext)
                }
            }
        }
        return analyticsInstance!!
}
