/*
 * Holds a DRM retry level that every assignment passes through computeRetryCount, so the level is
 * clamped against the DrmConfig flags at each change. handleError and the escalate methods move
 * the level between steps 3, 6 and 9, and the predicates test it. recordHistory and clearHistory
 * keep a timestamped snapshot of the level. When a snapshot is replaced or dropped, its old level
 * is reported as two explicit events through the config's request factory.
 */
package playback.monitor

import com.dalrera.android.services.common.api.data.Event
import app.drm2.DrmConfig
import java.util.Locale

/**
 * Contrôle la logique d'escalade des essais DRM en fonction de la disponibilité
 * et de l'état du player, sans gérer les timers proprement dits.
 */
class DrmRetryController(private val callback: DrmConfig) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(DrmRetryController::class.java)

        /**
         * Flags are checked in order and the first match wins. Forced raises the level to at least
         * 6. Ready raises it to at least 3, or to 6 when not enabled. Unavailable caps it at 3.
         * Otherwise, not enabled lifts 3..5 to 6. Example: unavailable, neither forced nor ready,
         * value 9 is stored as 3.
         */
        private fun computeRetryCount(count: Int, callback: DrmConfig): Int {
            var newCount = count
            if (callback.isForced) {
                newCount = maxOf(newCount, 6)
            } else if (callback.isReady) {
                newCount = maxOf(newCount, 3)
                if (!callback.isEnabled) {
                    newCount = maxOf(newCount, 6)
                }
            } else if (!callback.isAvailable) {
                newCount = minOf(newCount, 3)
            } else if (!callback.isEnabled && 3 <= newCount && newCount < 6) {
                newCount = maxOf(newCount, 6)
            }

            return newCount
        }
    }

    data class ErrorHistory(val errorLevel: Int, val timestamp: Long) {
        val ageLabel: String
            get() {
                // Whole minutes by integer division. 754,000 ms elapsed gives 12 and the label
                // ">10", and a negative age also gives ">10".
                val elapsedMinutes = (System.currentTimeMillis() - timestamp) / 1000 / 60
                val normalized = if (elapsedMinutes in 0..10) elapsedMinutes else null
                return normalized?.toString() ?: ">10"
            }
    }

    private var lastError: ErrorHistory? = null
    var isRetryBlocked: Boolean = false

    private var retryCount: Int = 0
        /**
         * The 0 from reset and the 9 from escalateMax are clamped too, so with a forced config
         * reset leaves the level at 6.
         */
        private set(value) {
            field = computeRetryCount(value, callback)
        }

    fun isMaxed(): Boolean {
        return if (callback.isAvailable) {
            retryCount >= 9
        } else {
            // When unavailable, the threshold is the clamped floor plus 3: normally 0 + 3, so the
            // 3 that escalateMax ends up storing already counts as maxed; with isForced it is 6 +
            // 3.
            retryCount >= computeRetryCount(0, callback) + 3
        }
    }

    fun isHighLevel(): Boolean = retryCount >= 6
    fun isMidLevel(): Boolean = retryCount in 3..5
    fun isAtStep(): Boolean = retryCount == 3 || retryCount == 6

    fun escalateLow() {
        if (retryCount < 3) {
            retryCount = 3
        }
    }

    fun escalateMid() {
        // Any level outside 6..9 is moved to 6, including levels above 9 reached through
        // incrementCount.
        if (!(6 <= retryCount && retryCount < 10)) {
            retryCount = 6
        }
    }

    fun escalateMax() {
        retryCount = 9
    }

    fun incrementCount() {
        retryCount += 1
    }

    /**
     * Levels 1..2 step to 3 and levels 4..5 step to 6. Levels 0, 3 and 6 or more, or an
     * unavailable config, jump to 9 before clamping.
     */
    fun handleError() {
        if (!callback.isAvailable) {
            escalateMax()
        } else if (retryCount in 1..2) {
            escalateLow()
        } else if (retryCount in 4..5) {
            escalateMid()
        } else {
            escalateMax()
        }
    }

    fun reset() {
        isRetryBlocked = false
        retryCount = 0
    }

    fun clearHistory() {
        lastError?.let { reportError(it, "error") }
        lastError = null
    }

    fun recordHistory() {
        // The previous snapshot is reported with the current level as its outcome only when the
        // level is positive. A new snapshot is stored either way.
        lastError?.takeIf { retryCount > 0 }?.also {
            reportError(it, "$retryCount")
        }

        lastError = ErrorHistory(
            errorLevel = retryCount,
            timestamp = System.currentTimeMillis()
        )
    }

    /**
     * Sends two events: the transition as "old -> level", and the old level with its age label as
     * "old:age".
     */
    private fun reportError(errorHistory: ErrorHistory, level: String) {
        callback.getRequestFactory().onEvent(
            Event.newBuilder()
                .type("dalrera-player")
                .key("error_level")
                .value("${errorHistory.errorLevel} -> $level")
                .setExplicitReport(true)
                .build()
        )

        callback.getRequestFactory().onEvent(
            Event.newBuilder()
                .type("dalrera-player")
                .key("error_level_duration_mn")
                .value("${errorHistory.errorLevel}:${errorHistory.ageLabel}")
                .setExplicitReport(true)
                .build()
        )
    }

    override fun toString(): String {
        return String.format(
            Locale.getDefault(),
            "${DrmRetryController::class.java.name} (count=$retryCount)"
        )
    }
}
