package login.model

/**
 * The account signed in from the login screen: its name, account type and token.
 */
data class LoginAccountResult(
    val authAccount: String,
    val accountType: String,
    val authToken: String
)
