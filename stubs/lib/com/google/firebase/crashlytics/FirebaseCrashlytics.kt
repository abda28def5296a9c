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

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
