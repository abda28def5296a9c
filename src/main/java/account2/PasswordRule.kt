package account2

/**
 * Represents a password rule.
 *
 * @property group Rule group.
 * @property code Rule code.
 * @property description Rule description.
 * @property message Rule message.
 * @property regex Regex to validate the rule.
 */
data class PasswordRule(
    val group: String?,
    val code: String?,
    val description: String?,
    private val message: String?,
    val regex: String?
)
