package app.gaia.params

/**
 * A catalogue answer with the time until which it may be kept: now plus the Cache-Control max-age
 * of the answer, or null when the answer may not be cached (no or zero max-age).
 */
class StructureResult<out T>(val structure: T, maxAgeSeconds: Int) {
    val expiration: Long? = if (maxAgeSeconds > 0) System.currentTimeMillis() + maxAgeSeconds * 1000L else null
}
