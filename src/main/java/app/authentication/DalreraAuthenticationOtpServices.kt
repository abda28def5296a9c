package app.authentication

import account.data.AccountDataSource
import app.auth.remote.WebServiceRepository
import auth.events.SocketEventRepository
import auth.otp.VinciFinalizationApi
import authent.personal.PersonalInfoClient
import net.ws.WsSessionManager

/**
 * The one-time code services of the rescue contact, personal info and contact confirmation flows,
 * kept beside [DalreraAuthentication] (which built them in private lazy values nothing read). They
 * call members that exist nowhere in the sources (README, left out of the build), so this file stays out
 * of the build with them.
 */
internal class DalreraAuthenticationOtpServices(private val auth: DalreraAuthentication) {

    private fun createSessionManager(auth: DalreraAuthentication): VinciFinalizationApi {
        return VinciFinalizationApi(authenticationConfig = auth.authenticationConfig, authenticationCallback = auth.authenticationCallback)
    }

    private fun createNewPasswordService(auth: DalreraAuthentication): WebServiceRepository {
        // Resolves the shared session manager lazily, like the OTP source below.
        return WebServiceRepository(getWsProvider = { getSessionManager() })
    }

    private fun createOtpService(auth: DalreraAuthentication): AccountDataSource {
        return AccountDataSource(getWsProvider = { getSessionManager() })
    }

    private fun createDeviceStore(auth: DalreraAuthentication): SocketEventRepository {
        // Builds a new personal info client on each call; the lazy property keeps it to one
        // per instance.
        return SocketEventRepository(wsProvider = PersonalInfoClient(authenticationConfig = auth.authenticationConfig, authenticationCallback = auth.authenticationCallback))
    }

    private fun createSecretWs(auth: DalreraAuthentication): WsSessionManager {
        return WsSessionManager(wsProvider = auth.getService())
    }

    private val secretWs by lazy { createSecretWs(auth) }

    private val sessionManager by lazy { createSessionManager(auth) }

    private fun getSessionManager(): VinciFinalizationApi {
        return sessionManager
    }

    private val resetClient by lazy { createDeviceStore(auth) }

    private val otpService by lazy { createOtpService(auth) }

    private val newPasswordService by lazy { createNewPasswordService(auth) } // builds new password ws
}
