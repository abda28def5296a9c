package account.service

/**
 * Settings of the one-time codes: the client profile sent when a code is asked for, and the
 * number the code messages come from (empty when any sender is accepted).
 */
data class OtpConfig(
    val action: String,
    val defaultSender: String
)
