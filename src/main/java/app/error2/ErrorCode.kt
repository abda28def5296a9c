package app.error2

import errors.ErrorDescriptor

/**
 * The errors the app raises itself, not read from a service answer (see AppController.errorHandler).
 */
enum class ErrorCode(private val value: String) : ErrorDescriptor {
    /** The account's lines changed at the last refresh of the user data. */
    USER_DATA_CHANGED("user_data_changed");

    override fun toErrorValue(): String = value
}
