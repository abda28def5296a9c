/*
 * A closed set of SDK failures: bad parameters carrying the identifiers involved, a burst
 * condition, or a message.
 */
package app.tracking

sealed class SdkError {

    data class BadParameterError(val osName : String?, val applicationId: String?, val deviceId: String?): SdkError()

    data object BurstError: SdkError()

    data class EmptyError(val message: String): SdkError()
}
