package util

import android.content.Intent

/** Checks on the intents the alerting library hands to a PendingIntent. */
object IntentChecks {
    /**
     * An alert callback intent must name its component explicitly and be restricted to the
     * component's own package, so that no other app can receive it.
     */
    fun check(intent: Intent) {
        val component = requireNotNull(intent.component) { "alert callback intent without a component" }
        require(intent.`package` == component.packageName) { "alert callback intent outside its package" }
    }
}
