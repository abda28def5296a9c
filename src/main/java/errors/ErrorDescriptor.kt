package errors

/**
 * An error that can describe itself in reports: [toErrorValue] is the value reported for it and
 * [includeHttpError] tells whether the HTTP status is reported beside it.
 */
interface ErrorDescriptor {

    fun toErrorValue(): String?

    fun includeHttpError(): Boolean = false
}
