package monitor

import kotlin.math.floor

/**
 * Puts a measure (a duration, a latency, a count) into its bucket of the given step for the
 * reports, which keep buckets rather than exact values: 1234 with a step of 100 gives "1200", 37.5
 * with a step of 5 gives "35".
 */
object CountBucketer {

    fun bucket(value: Number, step: Number): String {
        val size = step.toDouble()
        val lower = if (size > 0) floor(value.toDouble() / size) * size else value.toDouble()
        return if (lower == floor(lower)) lower.toLong().toString() else lower.toString()
    }
}
