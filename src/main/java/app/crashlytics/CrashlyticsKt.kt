package app.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.Firebase as a_2

/**
 * The receiver is unused, so every caller gets the same shared Crashlytics instance.
 */
fun a_2.crashlyticsFor(): FirebaseCrashlytics {
    return FirebaseCrashlytics.getInstance()
}
