/*
 * A sealed hierarchy of three event message kinds, each passing its own id up to the base class;
 * only Scte35CueMessage exposes its fields publicly.
 */
package scte35

/**
 * The base id is private, so code outside the class reads an id only through Scte35CueMessage's
 * own public property.
 */
sealed class EventMessage2(private val id: Long) {
    data class UnknownMessage(
        private val id: Long,
        private val schemeIdUri: String,
        private val errorMessage: String
    ) : EventMessage2(id)
    data class CallbackMessage(
        private val id: Long,
        private val presentationTimeMs: Long?,
        private val durationMs: Long?,
        private val url: String?
    ) : EventMessage2(id)
    data class Scte35CueMessage(
        val id: Long,
        val schemeIdUri: String,
        val type: Int?,
        val presentationTimeMs: Long?,
        val durationMs: Long?,
        private val segmentNum: Int?,
        private val segmentsExpected: Int?
    ) : EventMessage2(id)
}
