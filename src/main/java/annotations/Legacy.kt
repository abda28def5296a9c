package annotations

/**
 * Marks a class kept for the older callers of the services SDK.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD)
annotation class Legacy
