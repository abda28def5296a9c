/*
 * Sets the contract for choosing among a user's lines: implementations supply ranking,
 * availability and operator rules. The shared helpers here combine those rules, and rankLines
 * pairs each line with its computeRank score, where lower is better. ErrorMessageMapper turns a
 * failed check into a localised message.
 */
package lines

import android.content.Context
import androidx.annotation.StringRes
import app.account.AccountState
import app.account.AccountState.AccountNotHandled
import app.account.AccountState.AccountStateGroup
import app.account.AccountState.AccountStateFamily
import app.account.AccountState.AccountStateKind
import app.account.AccountState.MbAccountNotHandled
import app.base.ResourceIds
import auth.result.AuthError
import auth.result.CheckIfAuthorizedError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.model.VinciLine
import org.slf4j.LoggerFactory

interface LineSelector {

    fun keepBestLines(lines: List<VinciLine>): List<VinciLine> {
        // Empty and single-line lists are returned as they are, which also keeps first() below
        // from running on an empty list.
        if (lines.isEmpty() || lines.size == 1) return lines
        return rankLines(lines).sortedBy { it.second }
            .run {
                val bestRank = first().second
                // All ties are kept. Ranks 11111, 11111 and 21111 leave the first two lines, in
                // their input order, because sortedBy is stable.
                filter { it.second == bestRank }.map { it.first }
            }
    }

    fun normalizeOperator(line: VinciLine?): String

    fun validateLines(context: Context, vinciLines: List<VinciLine>): DataResult<Any> {
        val mutableListSuccess = ArrayList<VinciLine>()
        val listFailure = ArrayList<Any>()
        vinciLines.forEach {
            val result = checkAvailability(it)
            when (result) {
                is DataResult.Failure -> listFailure.add(result.error)
                is DataResult.Success -> mutableListSuccess.add(it)
            }
        }
        // One available line is enough for success, and the success value carries the
        // errorStringRes text rather than a line.
        if (mutableListSuccess.isNotEmpty()) {
            return DataResult.Success(context.getString(errorStringRes))
        } else if (vinciLines.isNotEmpty()) {
            if (listFailure.size > 1) {
                // Failures are ordered AccountStateFamily, then AccountStateGroup, then anything
                // else, so the reported error is the first failure of the best category. The casts
                // require every failure error to be an AccountState.
                listFailure.sortWith { first, second ->
                    compareValues(
                        when (first as AccountState) {
                            is AccountStateFamily -> 1
                            is AccountStateGroup -> 2
                            else -> 3
                        },
                        when (second as AccountState) {
                            is AccountStateFamily -> 1
                            is AccountStateGroup -> 2
                            else -> 3
                        }
                    )
                }
            }
            return DataResult.Failure(CheckIfAuthorizedError(listFailure.first() as AccountState))
        } else {
            // An empty input list yields AccountNotHandled.
            return DataResult.Failure(CheckIfAuthorizedError(AccountNotHandled))
        }
    }

    @get:StringRes
    val errorStringRes: Int

    fun checkAvailability(line: VinciLine): DataResult<Any>

    fun getOperatorRank(operator: String): Int

    fun rankLines(lines: List<VinciLine>): List<Pair<VinciLine, Int>> =
        lines.map { Pair(it, computeRank(it)) }

    fun computeRank(line: VinciLine): Int

    fun sortLines(lines: List<VinciLine>): List<VinciLine> {
        // With DefaultLineSelector, SFR and RED share one operator digit in computeRank, so the
        // second key puts an SFR line ahead of an otherwise equal RED line.
        return rankLines(lines)
            .sortedWith(compareBy<Pair<VinciLine, Int>>({ it.second }, { getOperatorRank(it.first.operator) }))
            .map { it.first }
    }

    companion object ErrorMessageMapper {

        private val logger = LoggerFactory.getLogger(LineSelector::class.java)

        fun getErrorMessage(context: Context, error: AuthError.CheckLineError): String {
            // The type checks run in order, so the first matching state type picks the message.
            // Any other error falls back to defaultErrorMessage.
            return context.getString(
                when (error.error.error) {
                    is AccountStateFamily -> ResourceIds.accountStateVariantDMessage
                    is AccountStateGroup -> ResourceIds.accountStateVariantCMessage
                    is AccountStateKind -> ResourceIds.accountStateVariantEMessage
                    is MbAccountNotHandled -> ResourceIds.mbAccountNotHandledMessage
                    is AccountNotHandled -> ResourceIds.accountNotHandledMessage
                    else -> ResourceIds.defaultErrorMessage
                }
            )
        }
    }
}
