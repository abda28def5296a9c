/*
 * Backs the login screens. It fetches line and profile data through a LineSelectionManager, and it
 * checks credentials and lists accounts through the Analytics account gateway. login and
 * createAccount return the manager's result as DataResult<Any>, and when that result is a Failure
 * they start a background line refresh. checkCredentials turns a gateway response into
 * Success(Unit) or into a LoginError whose message resource comes from IconResolver.
 * filterAccounts reads a cached account list, which onCleared drops.
 */
package com.welvelia.android.gen8.core.app.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import account.AccountGateway
import services.Analytics
import auth.result.AuthError
import com.dalrera.android.services.common.api.data.DataResult
import app.base.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import app.quavatix.LineSelectionManager
import app.auth2.IconResolver
import authent.ui.login.LoginRepository
import auth.ui.UiText

class AuthenticationViewModel(private val authenticationDataService: LineSelectionManager) :
    ViewModel() {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(AuthenticationViewModel::class.java)

        val factory: ViewModelProvider.Factory
            get() = FACTORY

        /**
         * Creation needs APPLICATION_KEY in the extras, or checkNotNull throws. The application
         * must be a BaseApplication, or the cast throws.
         */
        private val FACTORY = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application =
                    checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])

                return AuthenticationViewModel(
                    authenticationDataService = ((application as BaseApplication)
                        .sessionManager)
                        .lineSelectionManager
                ) as T
            }
        }
    }

    /**
     * Update data according to current account.
     */
    private fun checkAuthentication() {
        // NonCancellable detaches the job from viewModelScope, so the IO refresh keeps running
        // even after the view model is cleared. The caller never waits for it.
        viewModelScope.launch(Dispatchers.IO + NonCancellable) {
            authenticationDataService.refreshLines(
                forceRefresh = false,
                linesRefreshEnabled = false
            )
        }
    }

    /**
     * Fetches the line data of the account; fails when no session is given.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun login(accountName: String, session: String?): DataResult<Any> {
        // A null session skips the fetch. A null fetch result also falls through, so both cases
        // return AccountNotHandledError.
        if (session != null) {
            val fetchResult = authenticationDataService.fetchLineData(accountName, session)
            // The refresh is launched and not awaited, so the failure is still returned straight
            // away.
            if (fetchResult is DataResult.Failure) {
                checkAuthentication()
            }
            if (fetchResult != null) {
                return fetchResult as DataResult<Any>
            }
        }
        return DataResult.Failure(error = AuthError.AccountNotHandledError)
    }

    /**
     * Requests the profile data; a failure triggers a background refresh.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun createAccount(accountName: String, token: String?): DataResult<Any> {
        // A null token is sent as an empty string. The result is returned unchanged after the
        // failure check.
        return authenticationDataService.fetchProfileData(accountName, token ?: "").apply {
            if (this is DataResult.Failure) {
                checkAuthentication()
            }
        } as DataResult<Any>
    }

    /**
     * Check credentials.
     */
    suspend fun checkCredentials(
        accountName: String?,
        password: String?,
        accountType: String,
    ): DataResult<Any> {
        // A null account name fails at once, without contacting the gateway.
        if (accountName == null) {
            return DataResult.Failure(
                error = LoginRepository.LoginError(
                    uiMessage = UiText.ResourceText(
                        IconResolver.instance.resolveIcon(
                            2,
                            true,
                        ),
                    )
                )
            )
        }

        // A null password is sent to the gateway as an empty string.
        return Analytics.getInstance()
            .accountGateway
            .createAccount(
                accountType,
                accountName,
                password.orEmpty(),
            ).let {
                // Success needs token, login and account type all to be present. Otherwise the
                // response code picks the error message.
                if (it.token != null && it.login != null && it.accountType != null) {
                    DataResult.Success<Any>(Unit)
                } else {
                    DataResult.Failure(
                        error = LoginRepository.LoginError(
                            uiMessage = UiText.ResourceText(
                                IconResolver.instance.resolveIcon(
                                    it.code,
                                    true,
                                ),
                            )
                        )
                    )
                }
            }
    }

    private var cachedItems: List<AccountGateway.TypedAccount>? = null

    /**
     * Dynamically filter account on login.
     * The account list is fetched once and kept until the view model is cleared.
     */
    suspend fun filterAccounts(
        accountType: String?,
        query: String
    ): List<LoginFragment.LoginAccountState> {
        // On a cache miss the gateway is queried with a single account type, which is an empty
        // string when accountType is null, and the result is kept for later calls.
        val accounts = cachedItems ?: Analytics.getInstance().accountGateway
            .register(arrayListOf(accountType.orEmpty()))
            .also {
                cachedItems = it
            }

        // Matching is a case-sensitive substring test on login, so an empty query keeps every
        // account. The matches are then ordered by ItemComparator.
        return accounts.mapNotNull {
            if (it.login.contains(query)) {
                LoginFragment.LoginAccountState(it)
            } else {
                null
            }
        }.sortedWith(ItemComparator())
    }

    override fun onCleared() {
        super.onCleared()
        cachedItems = null
    }
}
