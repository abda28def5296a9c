/*
 * Wraps any Exception as the cause of a new exception.
 */
package auth.result

class WrappedException(cause: Exception) : Exception(cause)
