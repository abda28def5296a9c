/*
 * Extension on Firebase returning the default FirebaseCrashlytics instance.
 */
package app.crashlytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.Firebase

fun Firebase.crashlyticsFor(): FirebaseCrashlytics {
    return FirebaseCrashlytics.getInstance()
}
