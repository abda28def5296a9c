package errors

/**
 * An error raised to the user interface. [descriptor] tells what happened; a [displayable] error
 * is shown at once (active), any other one waits until a screen can show it (pending).
 */
open class AppError(
    private val descriptor: Any?,
    cause: Throwable? = null,
    message: String? = null,
    private val displayable: Boolean = false
) : Exception(message, cause) {

    constructor(message: String) : this(null, null, message)

    fun isActive(): Boolean = displayable

    fun isPending(): Boolean = !displayable

    open fun isIgnored(): Boolean = false

    /**
     * The reported value of the descriptor (its text when it is no [ErrorDescriptor]), else the
     * message.
     */
    fun getErrorDetail(): String? =
        (if (descriptor is ErrorDescriptor) descriptor.toErrorValue() else descriptor?.toString())
            ?: message
}
