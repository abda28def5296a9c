// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics), which
// Maven Central does not serve. Keeps the non-fatal exceptions and log lines of the process in
// memory (nothing is uploaded).
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    private val recorded = mutableListOf<Throwable>()
    private val logs = mutableListOf<String>()

    fun recordException(throwable: Throwable) {
        synchronized(recorded) { recorded.add(throwable) }
    }

    fun log(message: String) {
        synchronized(logs) { logs.add(message) }
    }

    /** Whether reports may be sent (the library sends them once collection is enabled). */
    @Volatile
    var isCrashlyticsCollectionEnabled: Boolean = false
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        isCrashlyticsCollectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}

/** The Crashlytics instance of the default Firebase app. */
val com.google.firebase.Firebase.crashlytics: FirebaseCrashlytics
    get() = FirebaseCrashlytics.getInstance()
