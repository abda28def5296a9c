/*
 * Holds one password rule's state, code, label and pattern for display.
 */
package app.password.view

data class PasswordRuleUiModel(
    val state: RuleState,
    val code: String,
    val label: String,
    val regex: String
)
