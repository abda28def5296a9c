/*
 * Serves the OTP data contract for rule views by delegating each of its three calls to an internal
 * account method, and it ignores the rule view itself. Every internal method runs inside
 * withContext on the injected coroutine context, which defaults to the IO dispatcher. getOtpState
 * yields a fixed failure result without touching the API.
 */
package account.data

import account2.AuthError
import app.contracts.OtpDataService
import app.contracts.RuleView
import auth.otp.VinciFinalizationApi
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * getWsProvider is a factory called inside each withContext block, so the API object is fetched on
 * the configured dispatcher at call time, not at construction.
 */
class AccountDataSource(
    private val getWsProvider: () -> VinciFinalizationApi,
    private val coroutineContext: CoroutineContext = Dispatchers.IO,
) : OtpDataService<RuleView> {

    companion object {
        private val LOG = LoggerFactory.getLogger(AccountDataSource::class.java)
    }

    /**
     * None of the three overrides forwards ruleView; each passes a null consent state to its
     * internal counterpart.
     */
    override suspend fun getOtp(ruleView: RuleView): DataResult<out Any> =
        getAccount(null)

    override suspend fun getOtpFor(ruleView: RuleView, type: String): DataResult<out Any> =
        getAccountByType(null, type)

    override suspend fun getOtpState(ruleView: RuleView): DataResult<out Any> =
        getAccountFailure(null)

    internal suspend fun getAccount(
        consentsUiState: ConsentsUiState?,
    ): DataResult<VinciSubscriber> = withContext(coroutineContext) {

        val api = getWsProvider()
        // the account state is always null here
        throw NullPointerException()
    }

    internal suspend fun getAccountByType(
        consentsUiState: ConsentsUiState?, type: String,
    ): DataResult<VinciSubscriber> = withContext(coroutineContext) {

        val api = getWsProvider()
        // the account state is always null here
        throw NullPointerException()
    }

    internal suspend fun getAccountFailure(
        consentsUiState: ConsentsUiState?,
    ): DataResult<VinciSubscriber> = withContext(coroutineContext) {
        // The API provider is not called here, and the result is always a Failure wrapping an
        // AppError keyed "should_not_happen" with no extra detail.
        DataResult.Failure(DataError.AppError(AuthError.DefaultAuthError("should_not_happen", null)))

    }

}
