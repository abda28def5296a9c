/*
 * Describes service failures with two error kinds, each of which reports a single error value.
 * MessageError carries a free message, and CodedError carries an internal code, a user message and
 * a user code. includeHttpError returns true unless a subclass overrides it.
 */
package app.device2

import errors.ErrorDescriptor

sealed class ServiceError : ErrorDescriptor {

    /**
     * An empty message reports "GenericError" from both toErrorValue and toString. Equality and
     * hashing use the raw message, so two empty messages are equal.
     */
    class MessageError(private val message: String) : ServiceError() {
        override fun toErrorValue(): String {
            return if (message.isEmpty()) "GenericError" else message
        }

        override fun toString(): String {
            return if (message.isEmpty()) "GenericError" else message
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MessageError) return false

            if (message != other.message) return false

            return true
        }

        override fun hashCode(): Int {
            return message.hashCode()
        }
    }

    /**
     * The reported value is internalCode, falling back to userMessage when internalCode is empty.
     * userCode is never reported but still takes part in equals and hashCode, so two errors with
     * the same internal code and different user codes are not equal.
     */
    class CodedError(private val internalCode: String, private val userMessage: String, private val userCode: String) :
        ServiceError() {

        override fun toErrorValue(): String {
            // For example, internalCode "" with userMessage "Try later" gives "Try later", while
            // internalCode "E42" gives "E42" whatever the message.
            return if (internalCode.isEmpty()) userMessage else internalCode
        }

        override fun toString(): String {
            return if (internalCode.isEmpty()) userMessage else internalCode
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CodedError) return false

            if (internalCode != other.internalCode) return false
            if (userMessage != other.userMessage) return false
            if (userCode != other.userCode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = internalCode.hashCode()
            result = 31 * result + userMessage.hashCode()
            result = 31 * result + userCode.hashCode()
            return result
        }
    }

    override fun includeHttpError(): Boolean {
        return true
    }
}
