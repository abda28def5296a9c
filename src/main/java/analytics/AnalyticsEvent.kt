package analytics

/**
 * The report of one web-service call: its name ([wsType]), the parameters recorded for it, and
 * how long the call took. [ErrorEventHelper] times the call; a [app.config2.ReportListener]
 * turns the event and the call's result into an analytics event.
 *
 * Callers add parameters under several names (put, addParam, addParameter, putParameter,
 * addProperty, addValue): all of them record into [kvStore]; a null value records nothing.
 */
class AnalyticsEvent(name: String) {

    val wsType: String = name

    val eventName: String
        get() = wsType

    val kvStore: HashMap<String, String> = HashMap()

    val anonymousKvStore: HashMap<String, String> = HashMap()

    val verboseKvStore: HashMap<String, String> = HashMap()

    /** Duration of the last call made with this event. */
    @Volatile
    var durationInMs: Long = 0L

    /** HTTP status of the last call made with this event, null when no response came back. */
    @Volatile
    var httpCode: Int? = null

    fun name(): String = wsType

    fun getTag(): String = wsType

    fun put(key: String, value: String?): AnalyticsEvent = apply {
        if (value != null) {
            synchronized(kvStore) { kvStore[key] = value }
        }
    }

    fun addParam(key: String, value: String?): AnalyticsEvent = put(key, value)

    fun addParameter(key: String, value: String?): AnalyticsEvent = put(key, value)

    fun putParameter(key: String, value: String?): AnalyticsEvent = put(key, value)

    fun addProperty(key: String, value: String?): AnalyticsEvent = put(key, value)

    fun addValue(key: String, value: String?): AnalyticsEvent = put(key, value)

    /** A copy of the recorded parameters. */
    fun toProperties(): Map<String, String> = synchronized(kvStore) { HashMap(kvStore) }

    override fun toString(): String = "AnalyticsEvent($wsType)"
}
