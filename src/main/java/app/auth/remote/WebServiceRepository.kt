/*
 * Implements OtpDataService by delegating to a WebServiceForAccount taken from the injected
 * factory, running each call on the given coroutine context, which defaults to IO. The three
 * interface methods ignore their RuleView and pass null consents to the matching request method.
 */
package app.auth.remote

import account2.AuthError
import app.contracts.OtpDataService
import app.contracts.RuleView
import app.webservice.WebServiceForAccount
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import kotlin.coroutines.CoroutineContext

class WebServiceRepository(
    private val getWsProvider: () -> WebServiceForAccount,
    private val coroutineContext: CoroutineContext = Dispatchers.IO,
) : OtpDataService<RuleView> {

    companion object {
        private val logger = LoggerFactory.getLogger(javaClass.enclosingClass)
    }

    override suspend fun getOtp(ruleView: RuleView) = requestAuthentication(null)

    override suspend fun getOtpFor(
        ruleView: RuleView,
        challenge: String,
    ) = requestWithKey(null, challenge)

    override suspend fun getOtpState(ruleView: RuleView) = requestFallback(null)

    /**
     * getWsProvider is invoked on every request, so each call uses whatever provider the factory
     * returns at that moment.
     */
    suspend fun requestAuthentication(consents: ConsentsUiState?) = withContext(coroutineContext) {
        getWsProvider().authentication(consents)
    }

    suspend fun requestWithKey(
        consents: ConsentsUiState?,
        key: String,
    ) = withContext(coroutineContext) {
        getWsProvider().authentication(consents, key)
    }

    /**
     * Returns a failure at once without touching the web service, so getOtpState always fails with
     * the "should_not_happen" error.
     */
    suspend fun requestFallback(consents: ConsentsUiState?) = withContext(coroutineContext) {
        DataResult.Failure(
            DataError.AppError(AuthError.DefaultAuthError("should_not_happen", null))
        )
    }
}
