/*
 * Pairs a secured flag with an MSISDN string; both are non-null.
 */
package app.tvi.model

data class TviOtpCheck(
    val isSecured: Boolean,
    val msisdn: String
)
