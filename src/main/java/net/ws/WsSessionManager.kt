/*
 * Adapts the OtpDataService contract to a web-service session. Each of the three contract methods
 * casts its RuleView to WsRuleView and forwards to a connect, send or disconnect helper. Each
 * helper switches to the injected coroutine context, Dispatchers.Default unless one is given, and
 * fetches the service from wsProvider on every call.
 */
package net.ws

import app.contracts.OtpDataService
import app.contracts.RuleView
import auth.rescue.model.RescueWebServiceProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import kotlin.coroutines.CoroutineContext

class WsSessionManager(
    private val wsProvider: RescueWebServiceProvider,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : OtpDataService<RuleView> {

    /**
     * The ruleView is used only for the cast, which throws ClassCastException for any other
     * RuleView type.
     */
    override suspend fun getOtp(ruleView: RuleView) {
        connectSession(ruleView as WsRuleView)
    }

    override suspend fun getOtpFor(ruleView: RuleView, message: String) {
        sendMessage(ruleView as WsRuleView, message)
    }

    /**
     * Getting the state here ends the session by disconnecting it.
     */
    override suspend fun getOtpState(ruleView: RuleView) {
        disconnectSession(ruleView as WsRuleView)
    }

    suspend fun connectSession(ruleView: WsRuleView) {
        withContext(coroutineContext) {
            // The !! throws NullPointerException if the provider has no service at this moment.
            wsProvider.getWsService()!!.connectGetUserInfo()
        }
    }

    suspend fun disconnectSession(ruleView: WsRuleView) {
        withContext(coroutineContext) {
            wsProvider.getWsService()!!.disconnectGetUserInfo()
        }
    }

    suspend fun sendMessage(ruleView: WsRuleView, message: String) {
        withContext(coroutineContext) {
            wsProvider.getWsService()!!.sendGetUserInfoAnswer(message)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(javaClass.enclosingClass)
    }
}
