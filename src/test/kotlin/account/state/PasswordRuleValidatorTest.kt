/*
 * Builds one fixed list of rules as the security service would give them, passes it through
 * PasswordRuleValidator.mapRules and checks which rules survive. It then runs validateAll on
 * password and confirmation pairs and checks the state of single rules by their codes. The states
 * helper does the mapping and the validation in one call, so each test only names a pair and reads
 * a rule's state.
 */
package account.state

import account2.PasswordRule
import app.password.view.RuleState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The password rules of the new-password screen: the rules the security service gives, and how a
 * typed password and its confirmation meet them.
 */
class PasswordRuleValidatorTest {

    /**
     * Five rules: two with a regex that are kept, one in group GRP_3 and one with no regex that
     * mapRules drops, and a confirmation rule whose regex accepts anything.
     */
    private val serviceRules = listOf(
        PasswordRule("LONGUEUR", "TAILLE_MOT_DE_PASSE_INCORRECT", "8 to 20 characters", null, ".{8,20}"),
        PasswordRule("CHIFFRES", "NOMBRE_CARACTERES_NUMERIQUES_INCORRECT", "At least one digit", null, ".*[0-9].*"),
        PasswordRule("GRP_3", "HISTORIQUE", "Not one of the last passwords", null, ".*"),
        PasswordRule("LETTRES", "SANS_REGEX", "Letters", null, null),
        PasswordRule("CONFIRMATION", "MOT_DE_PASSE_IDENTIQUE_SA_CONFIRMATION", "Both fields match", null, ".*"),
    )

    /**
     * Runs mapping and validation inside runBlocking and keys each result by its code, so a rule
     * that mapRules dropped reads as null in the tests.
     */
    private fun states(password: String, confirmation: String): Map<String, RuleState> = runBlocking {
        PasswordRuleValidator.validateAll(password, confirmation, PasswordRuleValidator.mapRules(serviceRules))
            .associate { it.code to it.state }
    }

    @Test
    fun groupThreeAndIncompleteRulesAreNotShown() {
        // The kept rules keep the service's order: length, digits, then confirmation.
        assertEquals(
            listOf("TAILLE_MOT_DE_PASSE_INCORRECT", "NOMBRE_CARACTERES_NUMERIQUES_INCORRECT", "MOT_DE_PASSE_IDENTIQUE_SA_CONFIRMATION"),
            PasswordRuleValidator.mapRules(serviceRules).map { it.code }
        )
    }

    @Test
    fun eachRuleIsCheckedAgainstTheWholePassword() {
        // "abc1" has 4 characters, so it fails the {8,20} length rule, but it holds a digit, so
        // the digit rule passes.
        val short = states("abc1", "abc1")
        assertEquals(RuleState.Unvalidated, short["TAILLE_MOT_DE_PASSE_INCORRECT"])
        assertEquals(RuleState.Validated, short["NOMBRE_CARACTERES_NUMERIQUES_INCORRECT"])

        // 21 characters: the length rule must match the whole password, not a part of it.
        val long = states("abcdefghij0123456789x", "abcdefghij0123456789x")
        assertEquals(RuleState.Unvalidated, long["TAILLE_MOT_DE_PASSE_INCORRECT"])

        // Nine characters with digits and equal fields, so all three kept rules are Validated.
        val good = states("Alice2025", "Alice2025")
        assertEquals(setOf(RuleState.Validated), good.values.toSet())
    }

    @Test
    fun theConfirmationRuleComparesBothFields() {
        // The confirmation rule's regex ".*" would match any text, so this Unvalidated state can
        // only come from comparing the two fields, which differ in their last digit.
        assertEquals(RuleState.Unvalidated, states("Alice2025", "Alice2026")["MOT_DE_PASSE_IDENTIQUE_SA_CONFIRMATION"])
    }

    @Test
    fun aBlankPasswordMeetsNoRule() {
        // The two blank fields are equal, which would satisfy the confirmation comparison, yet
        // every rule is Unvalidated, so a blank password fails all rules whatever they check.
        assertEquals(setOf(RuleState.Unvalidated), states("   ", "   ").values.toSet())
    }
}
