/*
 * Closed set of privacy errors. Each one reduces itself to a string through toErrorValue and
 * reports that HTTP errors should be included. Two variants carry a server code and message, and
 * two fixed objects return constant values.
 */
package com.dalrera.android.services.privacy.model

import errors.ErrorDescriptor

sealed class PrivacyError : ErrorDescriptor {
    abstract override fun toErrorValue(): String

    override fun includeHttpError() = true

    data class DefaultError(
        val code: String?,
        val message: String? = null
    ) : PrivacyError() {

        /**
         * Falls back to message only when code is the empty string. A null code yields null, which
         * becomes "" through the elvis. Example: code "" with message "x" gives "x", while code
         * null gives "".
         */
        override fun toErrorValue(): String {
            return (
                if (code?.isEmpty() == true) message
                else code
            ) ?: ""
        }

        override fun toString(): String {
            return ""
        }
    }

    data class IncompatibleUserError(
        val code: String?,
        val message: String?
    ) : PrivacyError() {

        override fun toErrorValue(): String {
            return (
                if (code?.isEmpty() == true) message
                else code
            ) ?: ""
        }

        override fun toString(): String {
            return ""
        }
    }

    data object UserDisabled : PrivacyError() {
        override fun toErrorValue(): String {
            return "user_disabled"
        }
    }

    data object SkippedByGel : PrivacyError() {
        override fun toErrorValue(): String {
            return "skipped_by_gel"
        }
    }
}
