/*
 * Sealed error descriptors whose error value and string form fall back to a second field when the
 * first is empty. Both subtypes report that the HTTP error is included.
 */
package app.error

import errors.ErrorDescriptor

sealed class AppError : ErrorDescriptor {
	data class CodedError internal constructor(
		val internalCode: String,
		val userMessage: String,
		val userCode: String,
		val appExceptionId: String
	): AppError() {
		/**
		 * appExceptionId wins when it is not empty. For example, an empty appExceptionId with
		 * userMessage "Timeout" yields "Timeout".
		 */
		override fun toErrorValue(): String = appExceptionId.ifEmpty { userMessage }
		override fun toString(): String = appExceptionId.ifEmpty { userMessage }
	}

	data class MessageError internal constructor(private val message: String): AppError() {
		/**
		 * An empty message reports "GenericError".
		 */
		override fun toErrorValue(): String = message.ifEmpty { "GenericError" }
		override fun toString(): String = message.ifEmpty { "GenericError" }
	}

	override fun includeHttpError(): Boolean = true
}
