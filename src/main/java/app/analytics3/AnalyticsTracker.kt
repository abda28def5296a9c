/*
 * Keeps an Android Context and a class-scoped logger, with no methods of its own.
 */
package app.analytics3

import android.content.Context
import org.slf4j.LoggerFactory

class AnalyticsTracker(
    private val context: Context
) {
    companion object {
        private val logger = LoggerFactory.getLogger(AnalyticsTracker::class.java)
    }
}
