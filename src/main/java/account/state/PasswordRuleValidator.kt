package account.state

import account2.PasswordRule
import app.password.view.PasswordRuleUiModel
import app.password.view.RuleState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

object PasswordRuleValidator {

    /**
     * Évalue en parallèle (async) toutes les règles de [rules] contre [password].
     * Chaque validation tourne sur Dispatchers.Default.
     */
    suspend fun validateAll(
        password: String,
        confirmPassword: String,
        rules: List<PasswordRuleUiModel>
    ): List<PasswordRuleUiModel> = coroutineScope {
        // awaitAll returns the results in the order of rules, whatever order the jobs finish in.
        rules.map { rule ->
            async(Dispatchers.Default) {
                // isBlank is checked first, so when it holds, every rule is Unvalidated, including
                // the confirmation rule.
                val isValid =when {
                    password.isBlank() -> false
                    // This rule compares the two fields and ignores its regex.
                    rule.code == "MOT_DE_PASSE_IDENTIQUE_SA_CONFIRMATION" ->
                        password== confirmPassword
                    else->Regex(rule.regex).matches(password)

                }
                // copy keeps code, description and regex, so only validateState changes.
                rule.copy(
                    state = if (isValid) RuleState.Validated
                    else RuleState.Unvalidated
                )
            }
        }.awaitAll()
    }

    /**
     * Mappe les [PasswordRule] vers des [PasswordRuleUiModel]
     * en ignorant le groupe GRP_3 et les règles incomplètes.
     */
    fun mapRules(wsRules: List<PasswordRule>): List<PasswordRuleUiModel> =
        wsRules.mapNotNull { rule ->
            if (rule.group == "GRP_3") null // groupe ignoré
            else if (rule.code == null || rule.description == null || rule.regex == null) null
            else PasswordRuleUiModel(
                state = RuleState.Unvalidated,
                code = rule.code,
                label = rule.description,
                regex = rule.regex
            )
        }
}
