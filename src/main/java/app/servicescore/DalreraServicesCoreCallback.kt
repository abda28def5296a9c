package app.servicescore

import app.servicescore.ServicesCore.AccountType
import com.dalrera.android.services.common.api.data.InstallReferrer
import okhttp3.OkHttpClient

/**
 * Interface used to link session between client and provider
 */
interface DalreraServicesCoreCallback {

    /**
     * Provides an identifier for the current user or `null` if user is not identified as a user
     *
     * @return A user identifier or null
     */
    fun getUserId(): String? {
        // By default the user counts as unidentified.
        return null
    }

    /**
     * Provides the type of account for the current user
     *
     * @return An [AccountType]
     */
    fun getAccountType(): AccountType

    /**
     * Provides an identifier for the current device or `null` if the device is not yet registered
     *
     * @return A device identifier or null
     */
    fun getDeviceId(): String? {
        // By default the device counts as not yet registered.
        return null
    }

    /**
     * HTTP client the services core calls its web services with, or null for a default one.
     */
    fun getDispatcher(): OkHttpClient?

    /**
     * Tells the service core whether the user is connected or not.
     *
     * @return true if the user is connected
     */
    suspend fun hasActiveSession(): Boolean {
        // By default there is never an active session, so implementers must override this for a
        // connected user to be reported.
        return false
    }

    /**
     * Provides the selected language or null
     *
     * @return A language or null
     */
    fun getLanguage(): String? {
        // Returning null means no language is selected.
        return null
    }

    /**
     * Tells whether the install referrer may be read and sent.
     *
     * @return true when the install referrer is to be sent
     */
    suspend fun isInstallReferrerEnabled(): Boolean

    /**
     * Tells whether the push token and notification settings are sent with the init call.
     *
     * @return true to send them
     */
    suspend fun isPushTokenRegistrationEnabled(): Boolean

    /**
     * Tells whether usage reporting (events, realtime tags, NPS vote) is allowed.
     *
     * @return true when reporting is allowed
     */
    suspend fun isReportingAllowed(): Boolean

    /**
     * Provides the install referrer of the app.
     *
     * @return The install referrer or null
     */
    suspend fun getInstallReferrer(): InstallReferrer?

    /**
     * Tells whether the device registers its push identity and identities with the services.
     *
     * @return true when the device registers them
     */
    suspend fun registerDevice(): Boolean
}
