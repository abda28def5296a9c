/*
 * Keeps one active account in the authentication database together with its token, profiles and
 * lines. Sign-in gets a token through the accounts library. activate then fetches profiles and
 * lines with it, lets the callback refuse the lines, and only after that replaces the stored
 * account in one locked step. Readers get profiles from an in-memory cache filled from the
 * database. A Mutex serializes those writes and the cache loads, token and profile ages are
 * checked against the configured renewal and validity delays, and clear drops the account and
 * tells the callback the token is gone.
 */
package authent

import account.AccountManager2.AccountException
import account.AccountManager2.PasswordResetException
import account.TokenProvider2.GetTokenAccountLockedException
import account.TokenProvider2.GetTokenBadCountryException
import account.TokenProvider2.GetTokenBadCredentialsException
import account.TokenProvider2.GetTokenF5Exception
import account.TokenProvider2.GetTokenNetworkException
import account.TokenProvider2.GetTokenServerException
import android.content.Context
import app.authent.subscription.HeimdallAuthClient
import app.authent.subscription.SubscriptionMapper
import account2.UpsLightContent
import app.authentication.DalreraAuthentication
import app.store.entity.ActiveAccountEntity
import app.store.entity.LastUpdateEntity
import app.store.entity.VinciUpsLandlineEntity
import app.store.entity.VinciUserProfilesEntity
import auth.result.AccountFailure
import auth.result.AuthError
import auth.result.AuthentCallback
import auth.result.CheckIfAuthorizedError
import auth.result.WrappedException
import auth.vinci.AuthServiceConfig
import auth.vinci.convertAccountTypes
import auth.vinci.toVinciLines
import auth.vinci.toVinciUserProfiles
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.database.AuthenticationDatabase
import com.dalrera.android.tv.authent.database.entity.TokenEntity
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.authent.model.VinciUserProfiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import services.Analytics

/**
 * The signed-in account of the app and its lines: signs an account in with the accounts library,
 * fetches its profiles and lines from the profile service, keeps them with the account's token in
 * the authentication database, renews the token when it gets old, and signs out.
 */
class VinciAuthenticationDataService(
    context: Context,
    private val config: AuthServiceConfig,
    private val callback: AuthentCallback,
) {

    /**
     * The application context is kept when there is one, so the service does not hold on to the
     * context it was built with.
     */
    private val appContext: Context = context.applicationContext ?: context

    /**
     * Both are built on first use rather than when the service is created.
     */
    private val database: AuthenticationDatabase by lazy { AuthenticationDatabase.getInstance(appContext) }

    private val heimdallClient: HeimdallAuthClient by lazy { HeimdallAuthClient(config, callback) }

    /**
     * Held while activate rewrites the stored account, while clear removes it and while
     * loadProfiles fills the cache, so these steps do not interleave.
     */
    private val mutex = Mutex()

    /** Profiles of the active account, read from the database once and kept until they change. */
    @Volatile
    private var cachedProfiles: VinciUserProfiles? = null

    // ======== Sign in ========

    /**
     * Signs in with a login and password: the account is created or updated in the system
     * accounts, its token obtained, then its profiles and lines fetched and checked.
     */
    suspend fun fetchProfileData(login: String, password: String?): DataResult<VinciUserProfiles> {
        // The first supported account type is used; when none is configured, sign-in fails as not
        // handled. A null password is passed as an empty string.
        val accountType = defaultAccountType() ?: return DataResult.Failure(AuthError.AccountNotHandledError)
        val result = Analytics.getInstance().accountGateway.updateAccount(accountType, login, password ?: "")
        // Without a token, sign-in fails with the error authErrorOfCode gives for the result's
        // code.
        val token = result.token ?: return DataResult.Failure(authErrorOfCode(result.code))
        return activate(login, accountType, token)
    }

    /**
     * Signs in with an account already stored in the system accounts, whose password is kept
     * there.
     */
    suspend fun fetchLineData(login: String, accountType: String?): DataResult<VinciUserProfiles> {
        // An explicit type wins over the configured default. Any exception while getting the
        // stored account's token goes through authErrorOf, so missing components for the type end
        // as AccountNotHandledError.
        val type = accountType ?: defaultAccountType() ?: return DataResult.Failure(AuthError.AccountNotHandledError)
        val token = try {
            fetchStoredAccountToken(login, type)
        } catch (e: Exception) {
            return DataResult.Failure(authErrorOf(e))
        }
        return activate(login, type, token)
    }

    // ======== Active account ========

    suspend fun fetchUserProfiles(): VinciUserProfiles? = mutex.withLock { loadProfiles() }

    suspend fun fetchProfiles(): VinciUserProfiles? = fetchUserProfiles()

    /**
     * Null when no account is signed in or no profiles are stored for it.
     */
    suspend fun fetchAscId(): String? = fetchUserProfiles()?.ascId

    /** The login of the active account, or null when no account is signed in. */
    suspend fun fetchAllLines(): String? = activeAccount()?.login

    /**
     * The token of the active account. A stored token is used while it is younger than the
     * renewal delay; after that a new one is obtained with the account's stored password.
     */
    suspend fun getActiveAccountToken(): DataResult<String> {
        val active = activeAccount() ?: return DataResult.Failure(AccountFailure.NoActiveAccountError)
        val stored = (database.getAccountDao().getByLogin(active.login) as TokenEntity?)
        // Example: with a renewal delay of 3,600,000 ms, a token stored 10 minutes ago is returned
        // as is, while one stored 2 hours ago is fetched again. With the token cache off, every
        // call fetches a new token.
        if (config.isUseTokenCache() && stored != null &&
            System.currentTimeMillis() - stored.lastUpdate < config.getTokenRenewalMs()
        ) {
            return DataResult.Success(stored.token)
        }
        return try {
            // The new token is saved with the current time, which restarts its age, and the
            // callback is told of it.
            val token = fetchStoredAccountToken(active.login, active.accountType)
            saveToken(active.login, token)
            DataResult.Success(token)
        } catch (e: Exception) {
            // Token errors are mapped here to account failures, not to sign-in errors.
            DataResult.Failure(accountFailureOf(e))
        }
    }

    /**
     * Fetches the profiles of the active account again, unless they are younger than their
     * validity and [forceRefresh] is false.
     */
    suspend fun refreshActiveAccountData(forceRefresh: Boolean): DataResult<VinciUserProfiles?> {
        val active = activeAccount() ?: return DataResult.Failure(AccountFailure.NoActiveAccountError)
        if (!forceRefresh) {
            // The profiles' age comes from the last-update row that activate writes for this
            // login. While that age is below the validity, the cached or stored profiles are
            // returned without a network call.
            val last = database.getTokenDao().getLastUpdate(active.login, FEATURE_PROFILES)
            if (last != null && System.currentTimeMillis() - last.lastUpdate < config.getUserProfilesValidityMs()) {
                return DataResult.Success(fetchUserProfiles())
            }
        }
        // A token failure is passed on unchanged; a failure of activate is wrapped as
        // AccountNotAvailableError carrying the sign-in error's text.
        val token = when (val result = getActiveAccountToken()) {
            is DataResult.Success -> result.result
            is DataResult.Failure -> return DataResult.Failure(result.error)
        }
        return when (val result = activate(active.login, active.accountType, token)) {
            is DataResult.Success -> DataResult.Success(result.result)
            is DataResult.Failure -> DataResult.Failure(
                AccountFailure.AccountNotAvailableError(WrappedException(IllegalStateException(result.error.toString())))
            )
        }
    }

    suspend fun refreshLines(forceRefresh: Boolean, linesRefreshEnabled: Boolean) {
        // With lines refresh disabled nothing happens, whatever forceRefresh is, and the refresh
        // result is never returned.
        if (linesRefreshEnabled) {
            refreshActiveAccountData(forceRefresh)
        }
    }

    /**
     * Signs out when the active account was removed from the system accounts.
     */
    suspend fun refreshAccounts() {
        val active = activeAccount() ?: return
        // The system accounts are read on the IO dispatcher. If the components of the account type
        // cannot be obtained, the account counts as gone and the user is signed out.
        val stillThere = withContext(Dispatchers.IO) {
            try {
                Analytics.getInstance().getComponents(active.accountType).accountManagerWrapper
                    .getAccounts().any { it.login == active.login }
            } catch (e: Analytics.AnalyticsException) {
                false
            }
        }
        if (!stillThere) {
            clear()
        }
    }

    /**
     * Signs out: the active account, its token, profiles and lines are dropped.
     */
    suspend fun clear() {
        // Rows of the active login are deleted only when there is one, but the active-account and
        // profiles tables are emptied in every case. The cache is reset inside the lock, so a load
        // cannot refill it from the old rows.
        mutex.withLock {
            val active = activeAccount()
            if (active != null) {
                database.getAccountDao().deleteByLogin(active.login)
                database.getNexttvTokenDao().deleteByLogin(active.login)
                database.getBackEndTokenDao().deleteByLogin(active.login)
                database.getTokenDao().deleteByLoginAndFeature(active.login, FEATURE_PROFILES)
            }
            database.getAccountLineDao().deleteAll()
            database.getNetworkAccountDao().deleteAll()
            cachedProfiles = null
        }
        // The callback is told, outside the lock, that there is no token.
        callback.saveToken(null)
    }

    // ======== Internals ========

    private fun defaultAccountType(): String? = config.getDefaultSupportedAccountTypes().firstOrNull()

    private suspend fun activeAccount(): ActiveAccountEntity? =
        database.getAccountLineDao().getActiveAccount()

    private suspend fun fetchStoredAccountToken(login: String, accountType: String): String =
        withContext(Dispatchers.IO) {
            // A failure to get the components is rethrown as AccountException, which authErrorOf
            // turns into AccountNotHandledError and accountFailureOf into AccountError.
            val components = try {
                Analytics.getInstance().getComponents(accountType)
            } catch (e: Analytics.AnalyticsException) {
                throw AccountException()
            }
            val account = components.accountManagerWrapper.findAccount(login)
            components.tokenManager.fetchToken(account).token
        }

    private suspend fun saveToken(login: String, token: String) {
        // This stored time is what getActiveAccountToken compares with the renewal delay.
        database.getAccountDao().insertAll(arrayOf(TokenEntity(login, token, System.currentTimeMillis())))
        callback.saveToken(token)
    }

    /**
     * Fetches the profiles and lines of an account signed in with [token], checks that the app may
     * be used with its lines, then makes it the active account.
     */
    private suspend fun activate(login: String, accountType: String, token: String): DataResult<VinciUserProfiles> {
        // A null body counts as a profiles error. Only a network failure is reported as
        // NetworkError; every other failure becomes UserProfilesError.
        val model = when (val result = heimdallClient.fetchUserProfiles(token)) {
            is DataResult.Success -> result.result ?: return DataResult.Failure(AuthError.UserProfilesError)
            is DataResult.Failure -> return DataResult.Failure(
                if (result.error is DataError.NetworkError) AuthError.NetworkError else AuthError.UserProfilesError
            )
        }
        val lineEntities = SubscriptionMapper.collectSubscriptions(login, model, callback)
        val profilesEntity = SubscriptionMapper.toUserProfiles(login, model)
        val landlines = fetchLandlines(login, token)
        val lines = lineEntities.toVinciLines(callback, landlines, login)
        val profiles = profilesEntity.toVinciUserProfiles(lines)

        // The callback's check runs before anything is written, so refused lines leave the
        // previous active account and its data in place. A CheckIfAuthorizedError is kept inside
        // CheckLineError; any other error is passed on as text.
        val check = callback.saveProfiles(lines)
        if (check is DataResult.Failure) {
            val error = check.error
            return DataResult.Failure(
                if (error is CheckIfAuthorizedError) AuthError.CheckLineError(error) else AuthError.OtherError(error.toString())
            )
        }

        val previous = mutex.withLock {
            // The previous profiles are read before the tables are rewritten, so the callback can
            // compare old and new. Emptying the active-account table first leaves a single active
            // account, and the last-update row lets refreshActiveAccountData treat these profiles
            // as fresh.
            val previous = loadProfiles()
            database.getAccountLineDao().deleteAll()
            database.getAccountLineDao().insertAll(arrayOf(ActiveAccountEntity(login, accountType)))
            database.getNetworkAccountDao().insert(arrayOf<VinciUserProfilesEntity>(profilesEntity))
            database.getNexttvTokenDao().replaceByLogin(login, lineEntities)
            database.getBackEndTokenDao().replaceByLogin(login, landlines)
            database.getTokenDao().insertAll(arrayOf(LastUpdateEntity(login, FEATURE_PROFILES, System.currentTimeMillis())))
            cachedProfiles = profiles
            previous
        }
        // Saving the token and calling the callback both happen after the lock is released.
        saveToken(login, token)
        callback.updateProfiles(previous, profiles)
        return DataResult.Success(profiles)
    }

    /**
     * The landline numbers of the account, read from its customer profile; none when the profile
     * cannot be read.
     */
    private suspend fun fetchLandlines(login: String, token: String): List<VinciUpsLandlineEntity> =
        try {
            // A non-success result gives no landlines, as does an IllegalStateException from the
            // session; sign-in goes on without them.
            when (val result = DalreraAuthentication.getInstance().getSession().fetchUserProfile(token)) {
                is DataResult.Success<*> -> (result.result as UpsLightContent).convertAccountTypes(login)
                else -> emptyList()
            }
        } catch (e: IllegalStateException) {
            emptyList()
        }

    /**
     * Each caller in this class holds the mutex when calling this. A cached value is returned at
     * once. Otherwise profiles are rebuilt from the active login's stored profile, lines and
     * landlines and then cached; the result is null when there is no active account or no stored
     * profile for it.
     */
    private suspend fun loadProfiles(): VinciUserProfiles? {
        cachedProfiles?.let { return it }
        val active = activeAccount() ?: return null
        val entity = (database.getNetworkAccountDao().getByLogin(active.login) as VinciUserProfilesEntity?)
            ?: return null
        val lines = database.getNexttvTokenDao().getByLogin(active.login)
            .toVinciLines(callback, database.getBackEndTokenDao().getByLogin(active.login), active.login)
        return entity.toVinciUserProfiles(lines).also { cachedProfiles = it }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(VinciAuthenticationDataService::class.java)

        /**
         * Feature key of the last-update rows that date the stored profiles.
         */
        private const val FEATURE_PROFILES = "user_profiles"

        /**
         * The sign-in error for a result code of the accounts library.
         */
        fun authErrorOfCode(code: Int): AuthError = when (code) {
            // Codes not listed here become OtherError carrying the code; for example, 5 gives
            // OtherError("code_5").
            0 -> AuthError.AccountLockedError
            1 -> AuthError.BadCredentialsError
            2 -> AuthError.AccountNotHandledError
            7 -> AuthError.BadCountryError
            8 -> AuthError.BadLoginError
            9 -> AuthError.BadPasswordError
            10 -> AuthError.F5Error
            else -> AuthError.OtherError("code_$code")
        }

        private fun authErrorOf(e: Exception): AuthError = when (e) {
            is GetTokenAccountLockedException -> AuthError.AccountLockedError
            is GetTokenBadCredentialsException -> AuthError.BadCredentialsError
            is GetTokenBadCountryException -> AuthError.BadCountryError
            is GetTokenNetworkException -> AuthError.BadLoginError
            is GetTokenServerException -> AuthError.BadPasswordError
            is GetTokenF5Exception -> AuthError.F5Error
            is PasswordResetException -> AuthError.PasswordResetError
            is AccountException -> AuthError.AccountNotHandledError
            else -> AuthError.OtherError(e.message)
        }

        /**
         * Used when the active account's token is renewed. Any exception without its own case is
         * wrapped as AccountNotAvailableError.
         */
        private fun accountFailureOf(e: Exception): AccountFailure = when (e) {
            is GetTokenF5Exception -> AccountFailure.AccountF5Error(e)
            is GetTokenNetworkException -> AccountFailure.AccountBadLoginError(e)
            is GetTokenBadCredentialsException -> AccountFailure.AccountBadCredentialsError(e)
            is GetTokenServerException -> AccountFailure.AccountBadPasswordError(e)
            is GetTokenBadCountryException -> AccountFailure.AccountBadCountryError(e)
            is GetTokenAccountLockedException -> AccountFailure.AccountLockedError(e)
            is PasswordResetException -> AccountFailure.PasswordResetError(e)
            is AccountException -> AccountFailure.AccountError(e)
            else -> AccountFailure.AccountNotAvailableError(WrappedException(e))
        }
    }
}
