package app.analytics2

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.Firebase
import com.google.firebase.app

@Volatile
private var instance: FirebaseAnalytics? = null

// The lock object for synchronization
private val lock = Any()

/**
 * Get the application's [FirebaseAnalytics] instance.
 */
fun Firebase.getAnalytics(): FirebaseAnalytics {
    // First check if instance is already initialized
    if (instance == null) {
        // Synchronize block to ensure only one thread initializes the instance
        synchronized(lock) {
            // Check again if the instance is initialized inside the synchronized block
            if (instance == null) {
                instance = FirebaseAnalytics.getInstance(Firebase.app.applicationContext)
            }
        }
    }
    // Return the instance after ensuring it's initialized
    return instance!!
}
