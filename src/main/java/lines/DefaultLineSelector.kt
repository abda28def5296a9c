/*
 * Implements the line rules. checkAvailability decides which lines are accepted, and computeRank
 * builds a five-digit score that the shared helpers in LineSelector sort on. Both parse the raw
 * operator with ProviderParser and the raw status with AccountStatusParser, so each line is judged
 * on its parsed Operator and LineStatus. The object keeps no state between calls.
 */
package lines

import app.account.AccountState.AccountNotHandled
import app.account.AccountState.MbAccountNotHandled
import app.base.ResourceIds
import app.status.AccountStatusParser
import app.status.LineStatus
import app.status.Operator
import app.status.ProviderParser
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.model.VinciLine
import org.slf4j.LoggerFactory

object DefaultLineSelector : LineSelector {

    private val logger = LoggerFactory.getLogger(this::class.java)

    override fun normalizeOperator(line: VinciLine?): String {
        // A null line gives an empty operator string. Only SRR and OMT keep their own operator
        // text, and every other provider is reported as "SFR".
        val operator = line?.operator.orEmpty()
        val provider = ProviderParser.parseProvider(operator)
        val isVip = provider in listOf(Operator.SRR, Operator.OMT)
        return if (isVip) operator else "SFR"
    }

    override val errorStringRes: Int
        get() = ResourceIds.lineSelectorMessage

    /**
     * sortLines uses this as its second key when two lines tie on computeRank. Unlike computeRank,
     * it separates SFR (1) from RED (2).
     */
    override fun getOperatorRank(operator: String): Int = when (ProviderParser.parseProvider(operator)) {
        Operator.SFR -> 1
        Operator.RED -> 2
        Operator.SRR -> 3
        Operator.OMT -> 4
        else -> 5
    }

    override fun checkAvailability(line: VinciLine): DataResult<Any> {
        val provider = ProviderParser.parseProvider(line.operator)
        val status = AccountStatusParser.parseAccountStatus(line.status)
        return when (line) {
            is VinciLine.VinciOttLine -> {
                // OTT lines are judged on status alone and accept fewer statuses than the other
                // line types, so PROSPECT, SUSPENDED and TERMINATED fail here.
                when (status) {
                    LineStatus.ACTIVE, LineStatus.ACTIVATED, LineStatus.PENDING -> DataResult.Success(Unit)
                    else -> DataResult.Failure(AccountNotHandled)
                }
            }
            is VinciLine.VinciLandLine, is VinciLine.VinciNcLandLine, is VinciLine.VinciMobileLine -> {
                when (provider) {
                    Operator.SFR, Operator.RED, Operator.SRR, Operator.ENT, Operator.NC, Operator.OMT -> when (status) {
                        LineStatus.ACTIVE, LineStatus.ACTIVATED, LineStatus.PENDING, LineStatus.PROSPECT, LineStatus.SUSPENDED,
                        LineStatus.TERMINATED -> DataResult.Success(Unit)
                        // This when lists the LineStatus cases with no else, so UNKNOWN is the
                        // only status that fails for a listed provider.
                        LineStatus.UNKNOWN -> DataResult.Failure(AccountNotHandled)
                    }
                    // These providers fail with MbAccountNotHandled rather than AccountNotHandled,
                    // and getErrorMessage later picks a different message for it.
                    Operator.EIT, Operator.LPM, Operator.CORD, Operator.CORIOLIS, Operator.PRIXTEL -> DataResult.Failure(MbAccountNotHandled)
                    else -> DataResult.Failure(AccountNotHandled)
                }
            }
            is VinciLine.VinciOmtLine -> {
                when (status) {
                    LineStatus.ACTIVE, LineStatus.ACTIVATED, LineStatus.PENDING, LineStatus.PROSPECT, LineStatus.SUSPENDED,
                    LineStatus.TERMINATED -> DataResult.Success(Unit)
                    LineStatus.UNKNOWN -> DataResult.Failure(AccountNotHandled)
                }
            }
            else -> DataResult.Failure(AccountNotHandled)
        }
    }

    // Lower value means higher priority; each criterion takes one decimal digit
    override fun computeRank(line: VinciLine): Int {
        val status = AccountStatusParser.parseAccountStatus(line.status)
        // Each criterion yields 1 to 5 and is scaled to its own decimal digit, so a better status
        // always beats any combination of the lower criteria.
        val statusRank = when (status) {
            // PENDING falls into the last bucket along with every other unlisted status.
            LineStatus.ACTIVE, LineStatus.ACTIVATED -> 1
            LineStatus.SUSPENDED -> 2
            LineStatus.TERMINATED -> 3
            else -> 4
        } * 10_000
        val lineTypeRank = when (line) {
            is VinciLine.VinciLandLine, is VinciLine.VinciNcLandLine -> 1
            is VinciLine.VinciMobileLine -> 2
            is VinciLine.VinciOttLine -> 3
            is VinciLine.VinciOmtLine -> 4
            else -> 5
        } * 1_000
        val provider = ProviderParser.parseProvider(line.operator)
        val operatorRank = when (provider) {
            Operator.SFR, Operator.RED -> 1
            Operator.SRR -> 2
            Operator.OMT -> 3
            else -> 4
        } * 100
        val tvRank = if (line.tv) 1 else 2
        val tvTotalRank = tvRank * 10
        // Only VinciLandLine can earn the npvr bonus; every other type gets 2.
        val npvrRank = if (line is VinciLine.VinciLandLine && line.npvr) 1 else 2
        // For example, an active SFR land line with tv and npvr gives 10000+1000+100+10+1 = 11111.
        // A terminated OMT mobile line without tv gives 30000+2000+300+20+2 = 32322.
        return statusRank + lineTypeRank + operatorRank + tvTotalRank + npvrRank
    }
}
