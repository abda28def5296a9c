package app.analytics

import com.google.firebase.Firebase as AppContainer
import com.google.firebase.app as defaultInstance
import com.google.firebase.analytics.FirebaseAnalytics

private val lock = Object()
/**
 * Volatile so a thread that skips the lock still sees the instance written inside it.
 */
@Volatile
private var analyticsInstance: FirebaseAnalytics? = null

val AppContainer.firebaseAnalytics: FirebaseAnalytics
    get() {
        if (analyticsInstance == null) {
            synchronized(lock) {
                if (analyticsInstance == null) {
                    // Uses the default container's context, so every receiver shares one instance.
                    analyticsInstance = FirebaseAnalytics.getInstance(AppContainer.defaultInstance.applicationContext)
                }
            }
        }
        return analyticsInstance!!
}
