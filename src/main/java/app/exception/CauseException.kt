/*
 * Exception that is thrown either bare or with another exception as its cause.
 */
package app.exception

class CauseException : Exception {
    constructor() : super()

    constructor(cause: Exception) : super(cause)
}
