// Stand-in for the log of the playback-quality reporting SDK (not served by Maven Central): the
// SDK's messages go to the app's log at the level chosen.
package analytics.log

import org.slf4j.LoggerFactory

object AnalyticsLog {

    enum class Level { SILENT, ERROR, WARNING, DEBUG, VERBOSE }

    private val logger = LoggerFactory.getLogger("analytics")

    @Volatile
    var level: Level = Level.ERROR
        private set

    fun setLevel(level: Level) {
        this.level = level
    }

    fun debug(message: String) {
        if (level >= Level.DEBUG) logger.debug(message)
    }

    fun error(message: String) {
        if (level >= Level.ERROR) logger.error(message)
    }
}
