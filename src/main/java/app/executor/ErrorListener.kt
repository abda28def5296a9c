package app.executor

/**
 * Told of a Throwable that a command run by an executor let escape.
 */
fun interface ErrorListener {
    fun notifyError(t: Throwable)
}
