/*
 * Exception that carries only a message string, passed straight to Exception.
 */
package app.exception

class MessageException(message: String) : Exception(message)
