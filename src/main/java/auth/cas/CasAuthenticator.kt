/*
 * Turns a login and password into a token by running the shared authentication session's suspend
 * updateProfile call inside runBlocking, so the caller's thread waits for the answer. A success
 * payload is returned as the token. Every failure becomes a thrown exception, chosen first by the
 * DataError kind and then by the CAS error code. For a bad-credentials code it calls its own
 * suspend fetchToken(phone), which queries getSettings and normalises that call's failures, and
 * uses that result to pick the exception.
 */
package auth.cas

import account.PasswordProvider
import account.TokenProvider2
import account.TokenProvider2.GetTokenAccountLockedException
import account.TokenProvider2.GetTokenBadCountryException
import account.TokenProvider2.GetTokenBadCredentialsException
import account.TokenProvider2.GetTokenF5Exception
import account.TokenProvider2.GetTokenNetworkException
import account.TokenProvider2.GetTokenOthersException
import account.TokenProvider2.GetTokenServerException
import account2.AscError
import account2.AuthErrorCode
import account2.CasError
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import app.authentication.DalreraAuthentication
import error.NetworkAuthException
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory

class CasAuthenticator() : TokenProvider2,
    PasswordProvider {

    /**
     * Either returns the token or throws; no failure value ever reaches the caller.
     */
    override fun fetchToken(login: String, password: String): String = runBlocking {

        val result = DalreraAuthentication.getInstance().getSession().updateProfile(login, password)

        when (result) {
            is DataResult.Success<*> -> {
                // The payload is cast to String, so a payload of any other type throws
                // ClassCastException here.
                result.result as String
            }

            is DataResult.Failure<*> -> {
                when (result.error) {
                    is DataError.WsError<*> -> {
                        // The wrapped error is cast to CasError before any code is compared, so
                        // another error type throws at the cast.
                        when ((result.error.wsError as CasError).errorCode) {
                            AuthErrorCode.BAD_PASSWORD -> {
                                throw GetTokenServerException()
                            }

                            AuthErrorCode.BAD_CREDENTIALS_EXCEPTION -> {
                                // Asks the server whether the account exists to tell a bad password from another failure
                                val error = fetchToken(login)
                                when (error) {
                                    is DataResult.Success<*> -> {
                                        // A Boolean success from the settings lookup picks the
                                        // exception: true gives GetTokenServerException, false
                                        // gives GetTokenNetworkException.
                                        if (error.result as Boolean) {
                                            throw GetTokenServerException()
                                        } else {
                                            throw GetTokenNetworkException()
                                        }
                                    }

                                    else -> {
                                        // Any failed lookup falls back to the bad-credentials
                                        // exception, carrying the original CAS message rather than
                                        // the lookup's error.
                                        throw GetTokenBadCredentialsException((result.error.wsError as CasError).errorMessage)
                                    }
                                }
                            }

                            AuthErrorCode.BAD_COUNTRY_EXCEPTION -> {
                                throw GetTokenBadCountryException((result.error.wsError as CasError).errorMessage)
                            }

                            AuthErrorCode.F5_EXCEPTION -> {
                                // Unlike the country and locked cases, which pass on the server's
                                // message, this exception and the grouped codes below get an empty
                                // message.
                                throw GetTokenF5Exception("")
                            }

                            AuthErrorCode.ACCOUNT_LOCKED_EXCEPTION -> {
                                throw GetTokenAccountLockedException((result.error.wsError as CasError).errorMessage)
                            }

                            AuthErrorCode.INVALID_CAS_SECRET,
                            AuthErrorCode.EVENT_VALUE_ERROR_NO_VALID_DATA,
                            AuthErrorCode.EVENT_VALUE_ERROR_EMPTY_RESPONSE,
                            AuthErrorCode.EVENT_VALUE_ERROR_EMPTY_ERROR_BODY,
                            AuthErrorCode.EVENT_VALUE_ERROR_NO_VALID_JSON,
                            AuthErrorCode.OTHER_AUTH_ERROR,
                            AuthErrorCode.TECHNICAL_EXCEPTION -> {
                                throw GetTokenOthersException("")
                            }
                        }
                    }

                    is DataError.NetworkError -> {
                        val error = result.error

                        // Network failures leave as NetworkAuthException wrapping the underlying
                        // exception, outside the TokenProvider2 exception set.
                        throw NetworkAuthException(error.exception)
                    }

                    else -> {
                        throw GetTokenOthersException("")
                    }
                }
            }
            else -> throw GetTokenOthersException("")
        }
    }

    /**
     * Returns the same fixed key on every call.
     */
    override fun getTokenKey(): String = "sfr_cas"

    /**
     * Returns a success unchanged. Network and HTTP errors are passed on as they are. App and
     * web-service errors are rebuilt from their AscError's toString, and anything else becomes
     * AppError with an empty message.
     */
    suspend fun fetchToken(phone: String) = when (val result = DalreraAuthentication.getInstance().getSession().getSettings(phone)) {
            is DataResult.Failure<*> -> when (val error = result.error) {
                is DataError.NetworkError -> DataResult.Failure<Any>(error)
                is DataError.HttpError -> DataResult.Failure<Any>(error)
                is DataError.AppError<*> -> DataResult.Failure<Any>(DataError.AppError((error.appError as AscError).toString()))
                is DataError.WsError<*> -> DataResult.Failure<Any>(DataError.WsError((error.wsError as AscError).toString()))
                else -> DataResult.Failure<Any>(DataError.AppError(""))
            }
            is DataResult.Success<*> -> result
            else -> DataResult.Failure<Any>(DataError.AppError(""))
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(CasAuthenticator::class.java)
    }
}
