package app.diagnostics

import app.config2.ReportListener
import com.dalrera.android.services.common.api.data.Event
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object AnalyticsLogger {

    private val LOG: Logger = LoggerFactory.getLogger(AnalyticsLogger::class.java)

    /**
     * expose les logs au module de collecte
     * eventType:String
     * Info destiné au debugging.
     * Warning Problème potentiel ou inconsistance détectée dans le système.
     * Error Erreur survenue pendant l'exécution.
     */
    fun logEvent(
        eventRepository: ReportListener,
        key: String? = null,
        value: String? = null,
        verboseKvStore: Map<String, String>? = null
    ) {
        // Every event from this method gets the fixed type "acme-media". Use logTypedEvent for any
        // other type.
        val eventBuilder = Event.newBuilder().type("acme-media")

        // The key is always passed, even when null. Value and map are set only when given.
        eventBuilder.key(key)

        if (value != null) {
            eventBuilder.value(value)
        }
        if (verboseKvStore != null) {
            // This method fills the verbose store, while logError and logTypedEvent fill kvStore.
            eventBuilder.verboseKvStore(verboseKvStore)
        }

        eventRepository.onEvent(eventBuilder.build())

    }

    /**
     * interface collecte => only ERROR
     *
     */
    fun logError(eventRepository: ReportListener, key: String, value: String? = null,
        exception: Throwable? = null, kvStore: Map<String, String>? = null) {
        // Error events take the builder's error type, not a type string from the caller.
        val eventBuilder = Event.newBuilder().typeError()

        eventBuilder.key(key)

        if (value != null) {
            eventBuilder.value(value)
        }
        if (kvStore != null) {
            eventBuilder.kvStore(kvStore)
        }
        if (exception != null) {
            // The exception is added after kvStore has been set on the builder.
            eventBuilder.addToKvStore(exception)
        }

        eventRepository.onEvent(eventBuilder.build())
    }

    /**
     *  expose les logs au module de collecte
     * @param eventRepository
     * @param type
     *
     * Info destiné au debugging.
     * Warning Problème potentiel ou inconsistance détectée dans le système.
     * Error Erreur survenue pendant l'exécution.
     *
     * @param key
     * @param value
     * @param kvStore
     */
    fun logTypedEvent(
        eventRepository: ReportListener,
        type: String,
        key: String? = null,
        value: String? = null,
        kvStore: Map<String, String>? = null

    ) {
        val eventBuilder = Event.newBuilder().type(type)

        eventBuilder.key(key)

        if (value != null) {
            eventBuilder.value(value)
        }
        if (kvStore != null) {
            eventBuilder.kvStore(kvStore)
        }

        eventRepository.onEvent(eventBuilder.build())
    }
}
