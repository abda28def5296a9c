package app.servicescore

import app.servicescore.ServicesCore.AccountType
import jq.z_2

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

    fun getDispatcher(): z_2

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
     * A call to fetch the configuration
     *
     * @return The config response
     */
    suspend fun fetchConfig(): Result<HomeSettings>

    /**
     * A call to refresh the security token of a logged user
     *
     * @return The token response
     */
    suspend fun refreshSecurityToken(): Result<SecurityToken>?

    /**
     * A call to fetch the data of the logged user
     *
     * @return The user data response
     */
    suspend fun fetchUserInfo(): Result<Boolean>

    /**
     * A call to request from the service to delete the session of the logged user
     *
     * @return The logged out response
     */
    suspend fun requestLogout(): Result<Boolean?>

    /**
     * A call to register the device in the services
     *
     * @return The device identifier
     */
    suspend fun registerDevice(): Result<String>
}
