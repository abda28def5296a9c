/*
 * Implements the user service by combining a login check that has cached answers and an attempt
 * limit, CAS token creation with optional device details, and profile fetching that emits an
 * event. The two web service providers are created lazily on first use. getSettings shares the
 * attempt counter and login cache, and the lifecycle callback registered at construction resets
 * them.
 */
package app.auth

import account.service.Repository
import account.service.SessionSettings
import account.service.UserService
import account2.AscError
import account2.ClientFlavor
import account2.UpsLightContent
import android.app.Activity
import android.app.Application
import android.os.Build
import android.util.Base64
import app.activity.ActivityCounter
import app.authentication.R
import app.crypto2.DeviceInfo2
import com.dalrera.android.services.authent.ws.asc.AscErrorType
import com.dalrera.android.services.authent.ws.asc.AscWsProvider
import com.dalrera.android.services.authent.ws.cas.CasWsProvider
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import java.util.Locale
import org.slf4j.LoggerFactory

public class AuthenticationManager(
    private val authenticationConfig: SessionSettings,
    private val authenticationCallback: Repository,
) : UserService {

    private val ascWsProvider: AscWsProvider by lazy {
        AscWsProvider(authenticationConfig, authenticationCallback)
    }

    private val casWsProvider: CasWsProvider by lazy {
        CasWsProvider(authenticationConfig.context, authenticationConfig.casAuthConfig, authenticationCallback)
    }

    /**
     * Counts the verification calls that succeeded or failed with an HTTP, app or web service
     * error. Once it reaches 3, getSettings refuses uncached logins.
     */
    private var failedAttempts = 0

    /**
     * Maps each checked login to its answer: true for a known login and false for BAD_LOGIN. Other
     * failures are never stored.
     */
    private val loginHistory = ArrayList<Pair<String, Boolean>>()

    init {
        (authenticationConfig.context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(
            object : ActivityCounter() {

                override fun onActivityStarted(activity: Activity) {
                    super.onActivityStarted(activity)

                    // After the base counter handles the start, a count of 1 clears the counter
                    // and cache. If the application context is not an Application, no callback
                    // exists and nothing here clears them.
                    if (startedCount == 1) {
                        failedAttempts = 0
                        loginHistory.clear()
                    }
                }

            }
        )
    }

    /**
     * Only for CAS versions 3.1 and 3.2, returns the Base64 (no wrapping) of the UTF-8 bytes of
     * the info_tel resource filled with manufacturer, model and device id. Any other version
     * yields null.
     */
    private fun buildDeviceInfo(): String? {
        return if (
            authenticationConfig.casAuthConfig.casVersion == "3.1" ||
            authenticationConfig.casAuthConfig.casVersion == "3.2"
        ) {
            String.format(
                Locale.US,
                authenticationConfig.context.getString(R.string.info_tel),
                Build.MANUFACTURER,
                Build.MODEL,
                DeviceInfo2.getDeviceIdOrNull(authenticationConfig.context)
            ).toByteArray(Charsets.UTF_8).run { Base64.encodeToString(this, Base64.NO_WRAP) }
        } else {
            null
        }
    }

    override suspend fun updateProfile(login: String, password: String): DataResult<String> {
        return casWsProvider.createToken(login, password, buildDeviceInfo())
    }

    override suspend fun getSettings(login: String): DataResult<Boolean> {
        // Cached answers return first without touching the counter, so a login checked before the
        // limit still answers after it.
        loginHistory.firstOrNull { it.first == login }?.let {
            return DataResult.Success(it.second)
        }

        // Example: verifying logins a, b and c brings the counter to 3. A new login d then gets
        // max_retry, while a still returns its cached value.
        if (failedAttempts >= 3) {
            return DataResult.Failure(DataError.AppError(AscError(AscErrorType.OTHER, "max_retry")))
        }

        return when (val result = ascWsProvider.verifyLogin(login, authenticationConfig.casAuthConfig.wsIdAppName)) {
            is DataResult.Success -> {
                failedAttempts += 1
                loginHistory.add(Pair(login, true))
                DataResult.Success(true)
            }

            is DataResult.Failure -> {
                // Network errors pass through uncounted. Error types outside the four handled ones
                // become an unknown_error app failure.
                when (val wsError = result.error) {
                    is DataError.NetworkError -> DataResult.Failure(wsError)

                    is DataError.HttpError -> {
                        failedAttempts += 1
                        DataResult.Failure(wsError)
                    }

                    is DataError.AppError<*> -> {
                        failedAttempts += 1
                        DataResult.Failure(wsError)
                    }

                    is DataError.WsError<*> -> {
                        failedAttempts += 1

                        // Only BAD_LOGIN becomes a cached successful false. Any other web service
                        // error stays an uncached failure, so it is retried next time.
                        when ((wsError.wsError as AscError).errorType) {
                            AscErrorType.BAD_LOGIN -> {
                                loginHistory.add(Pair(login, false))
                                DataResult.Success(false)
                            }

                            else -> {
                                DataResult.Failure(wsError)
                            }
                        }
                    }

                    else -> DataResult.Failure(DataError.AppError(AscError(AscErrorType.OTHER, "unknown_error")))
                }
            }
        }
    }

    override suspend fun fetchUserProfile(token: String): DataResult<UpsLightContent> {
        val result = casWsProvider.fetchUserProfile(token)

        if (result is DataResult.Success) {
            // VINCI accounts get vinci_finalized or vinci_not_finalized depending on whether a
            // finalization date is set. Every other account type gets legacy.
            val pluginFlavor = result.result.let {
                when {
                    it.accountType == ClientFlavor.VINCI && it.accountFinalizationDate != null -> "vinci_finalized"
                    it.accountType == ClientFlavor.VINCI && it.accountFinalizationDate == null -> "vinci_not_finalized"
                    else -> "legacy"
                }
            }

            // Fires only on success, and toString writes a null date as the text null. Failures
            // are returned unchanged with no event.
            authenticationCallback.primaryProvider.onEvent(
                Event.newBuilder()
                    .type(authenticationConfig.context.getString(R.string.event_type_ups_plugin_enabled))
                    .key(pluginFlavor)
                    .addVerboseToKvStore("finalization_date", result.result.accountFinalizationDate.toString())
                    .build()
            )
        }

        return result
    }

    companion object {

        private val logger = LoggerFactory.getLogger(AuthenticationManager::class.java)
    }
}
