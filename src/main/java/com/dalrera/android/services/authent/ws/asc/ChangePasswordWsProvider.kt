/*
 * Calls the password endpoints of a web service through Retrofit and turns each outcome into a
 * DataResult. Both public suspend methods follow the same path. They build a KPI label from the
 * configured authentication mode, wrap it in a RequestInfo and run the Retrofit call through
 * executeRequest. They then map the Success, Error or Exception response to a DataResult, report
 * that result to the callback's listener and return it. They share one lazily built Retrofit
 * instance whose base URL and HTTP client come from the AuthenticationConfig on first use, and
 * error bodies are parsed with Gson into AscErrorResponseWsModel to read a server error code.
 */
package com.dalrera.android.services.authent.ws.asc

import android.os.Bundle
import androidx.annotation.WorkerThread
import authentication.AuthenticationCallback
import authentication.AuthenticationConfig
import authentication.AuthenticationMode
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import constants.StringLookup
import okhttp3.Credentials
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import password.PasswordError
import password.PasswordErrorCode
import request.RequestInfo
import request.executeRequest
import resources.AuthentStrings
import com.dalrera.android.services.common.api.data.DataResult
import result.RawResponse
import result.ServiceError
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The only state kept between calls is the lazy Retrofit instance; the config settings and the
 * callback's listener are read again on each call.
 */
internal class ChangePasswordWsProvider(
    private val authenticationConfig: AuthenticationConfig,
    private val authenticationCallback: AuthenticationCallback
) {

    /***********************************************************************************************
     * Public
     **********************************************************************************************/

    @WorkerThread
    suspend fun changePassword(
        casToken: String?,
        login: String?,
        oldPassword: String?,
        newPassword: String?,
        apiConsumer: String? = null
    ): DataResult<Unit> {

        // KPI and Logging event
        val kpiDataInfoChangePassword = getKpiForAscEndMode(AuthentStrings.kpiChangePassword)
        // The extra info for the KPI event carries only the login, not either password; a null
        // login is stored as a null value under that key.
        val extraInfo = Bundle()
        extraInfo.putString(
            "login", login
        )
        val requestInfo = RequestInfo(kpiDataInfoChangePassword, extraInfo)

        // The lambda builds the service from the shared Retrofit and sends the CAS token, the
        // optional apiConsumer and both passwords wrapped in a ChangePasswordRequest body;
        // executeRequest runs it with requestInfo and returns one of the three RawResponse cases
        // handled below.
        val rawResponse = executeRequest({

            // Getting the service
            val service = selfcareWebservicesRetrofit.create(AscWebService::class.java)

            // Executing call
            service.changePassword(
                casToken = casToken,
                payload = ChangePasswordRequest(
                    oldPassword = oldPassword,
                    newPassword = newPassword
                ),
                apiConsumer = apiConsumer
            )
        }, requestInfo)

        // Managing response
        val finalResponse = when (rawResponse) {
            is RawResponse.Success -> {
                // A success carries no data: any response body is ignored and only the fact of
                // success is returned.
                DataResult.Success(Unit)
            }
            is RawResponse.Error -> {
                // Error responses are decoded from the error body; when there is no body, the body
                // can't be parsed, or it holds no error code, the generic error from the raw
                // response is returned instead of a PasswordError.
                rawResponse.response().errorBody()?.let {
                    try {
                        val ascErrorResponse =
                            Gson().fromJson(it.charStream(), AscErrorResponseWsModel::class.java)

                        // Each known server code maps to one PasswordErrorCode, and every branch
                        // keeps the raw code in ascCode. For example, a body whose code is
                        // TAILLE_MOT_DE_PASSE_INCORRECT becomes
                        // Failure(Business(PasswordError(NEW_PASSWORD_LENGTH, that code))).
                        ascErrorResponse?.ascErrorWsModel?.code?.let { code ->
                            when (code) {
                                PREVIOUS_PASSWORD_INCORRECT_ERROR_CODE -> {
                                    DataResult.Failure(
                                        ServiceError.Business(
                                            PasswordError(
                                                code = PasswordErrorCode.PREVIOUS_PASSWORD_INCORRECT,
                                                ascCode = code
                                            )
                                        )
                                    )
                                }
                                PREVIOUS_PASSWORD_MANDATORY_ERROR_CODE -> {
                                    DataResult.Failure(
                                        ServiceError.Business(
                                            PasswordError(
                                                code = PasswordErrorCode.PREVIOUS_PASSWORD_MANDATORY,
                                                ascCode = code
                                            )
                                        )
                                    )
                                }
                                NEW_PASSWORD_MANDATORY_ERROR_CODE -> {
                                    DataResult.Failure(
                                        ServiceError.Business(
                                            PasswordError(
                                                code = PasswordErrorCode.NEW_PASSWORD_MANDATORY,
                                                ascCode = code
                                            )
                                        )
                                    )
                                }
                                NEW_PASSWORD_DIGITAL_CHARACTERS_COUNT_ERROR_CODE -> {
                                    DataResult.Failure(
                                        ServiceError.Business(
                                            PasswordError(
                                                code = PasswordErrorCode.NEW_PASSWORD_DIGITAL_CHARACTERS_COUNT,
                                                ascCode = code
                                            )
                                        )
                                    )
                                }

                                NEW_PASSWORD_UPPERCASE_LOWERCASE_CHARACTERS_COUNT_ERROR_CODE -> {
                                    DataResult.Failure(
                                        ServiceError.Business(
                                            PasswordError(
                                                code = PasswordErrorCode.NEW_PASSWORD_UPPERCASE_LOWERCASE_CHARACTERS_COUNT,
                                                ascCode = code
                                            )
                                        )
                                    )
                                }

                                NEW_PASSWORD_LENGTH_ERROR_CODE -> {
                                    DataResult.Failure(
                                        ServiceError.Business(
                                            PasswordError(
                                                code = PasswordErrorCode.NEW_PASSWORD_LENGTH,
                                                ascCode = code
                                            )
                                        )
                                    )
                                }

                                NEW_PASSWORD_MUST_BE_DIFFERENT_ERROR_CODE -> {
                                    DataResult.Failure(
                                        ServiceError.Business(
                                            PasswordError(
                                                code = PasswordErrorCode.NEW_PASSWORD_MUST_BE_DIFFERENT,
                                                ascCode = code
                                            )
                                        )
                                    )
                                }

                                else -> {
                                    // Any code not listed in the companion maps to OTHER while
                                    // still carrying the server's code; the match is an exact
                                    // string comparison, so a code that differs only in case also
                                    // lands here.
                                    DataResult.Failure(
                                        ServiceError.Business(
                                            PasswordError(
                                                code = PasswordErrorCode.OTHER,
                                                ascCode = code
                                            )
                                        )
                                    )
                                }
                            }

                        } ?: let {
                            // Reached when the body parsed but had no error model or no code in
                            // it.
                            DataResult.Failure(rawResponse.error())
                        }
                    } catch (e: Exception) {
                        // An exception thrown while reading or parsing the body is caught here, so
                        // the caller gets the raw response's error instead of a thrown exception.
                        DataResult.Failure(rawResponse.error())
                    }
                } ?: let {
                    // Reached when the error response has no body at all.
                    DataResult.Failure(rawResponse.error())
                }
            }
            is RawResponse.Exception -> {
                // The Exception case is passed through with its own error, without any body
                // parsing.
                DataResult.Failure(rawResponse.error())
            }
        }

        // The listener, if one is set, sees every outcome of this call, success or failure,
        // together with the same requestInfo used for the request, before the result is returned.
        authenticationCallback.resultListener()?.onResult(requestInfo, finalResponse)

        return finalResponse
    }

    /**
     * Fetches the password rules text. Unlike changePassword, it puts no extra info in RequestInfo
     * and sends a casName value built from the config. On success it returns the message of one
     * specific rule rather than Unit.
     */
    @WorkerThread
    suspend fun getPasswordRules(
        casToken: String?,
        apiConsumer: String? = null
    ): DataResult<String> {

        // KPI and Logging event
        val kpiDataInfoPasswordRules = getKpiForAscEndMode(AuthentStrings.kpiPasswordRules)
        val requestInfo = RequestInfo(
            kpiData = kpiDataInfoPasswordRules
        )

        val rawResponse = executeRequest({

            // Getting the service
            val service = selfcareWebservicesRetrofit.create(AscWebService::class.java)

            // Executing call
            service.getPasswordRules(
                casName = createCasApplicationValue(),
                casToken = casToken,
                apiConsumer = apiConsumer
            )
        }, requestInfo)

        // Managing response
        val finalResponse = when (rawResponse) {
            is RawResponse.Success -> {
                val data = rawResponse.response().body()
                // Only the rule whose code equals REGLES_MOT_DE_PASSE is used, and its message
                // becomes the result, with a null message turned into an empty string. For
                // example, rules [A, REGLES_MOT_DE_PASSE with message M] give Success(M).
                data?.response?.rules?.firstOrNull { it?.code == "REGLES_MOT_DE_PASSE" }
                    ?.let {
                        DataResult.Success(it.message ?: "")
                    } ?: let {
                    // When the body, its response or the matching rule is missing, the result is a
                    // business failure with code OTHER. The first rule's code is reported as
                    // ascCode, or null when there are no rules; with rules [A, B] and no match,
                    // ascCode is A's code.
                    DataResult.Failure(ServiceError.Business(PasswordError(code = PasswordErrorCode.OTHER, ascCode = rawResponse.response().body()?.response?.rules?.firstOrNull()?.code)))
                }
            }
            is RawResponse.Error -> {
                rawResponse.response().errorBody()?.let {
                    try {
                        val ascErrorResponse =
                            Gson().fromJson(it.charStream(), AscErrorResponseWsModel::class.java)
                        // Unlike changePassword, every parsed server code maps to OTHER here; the
                        // code is only passed along in ascCode.
                        DataResult.Failure(ServiceError.Business(PasswordError(code = PasswordErrorCode.OTHER, ascCode = ascErrorResponse.ascErrorWsModel?.code)))
                    } catch (e: Exception) {
                        // Read or parse exceptions fall back to the raw response's error, as in
                        // changePassword.
                        DataResult.Failure(rawResponse.error())
                    }
                } ?: let {
                    DataResult.Failure(rawResponse.error())
                }
            }
            is RawResponse.Exception -> {
                DataResult.Failure(rawResponse.error())
            }
        }

        authenticationCallback.resultListener()?.onResult(requestInfo, finalResponse)

        return finalResponse
    }

    /***********************************************************************************************
     * Static
     **********************************************************************************************/

    companion object {

        /**
         * Server error codes compared exactly against the code field of the error body in
         * changePassword, each with its own branch there; any other value is reported as OTHER.
         */
        private const val PREVIOUS_PASSWORD_INCORRECT_ERROR_CODE = "ANCIEN_MOT_DE_PASSE_INCORRECT"
        private const val PREVIOUS_PASSWORD_MANDATORY_ERROR_CODE = "ANCIEN_MOT_DE_PASSE_OBLIGATOIRE"
        private const val NEW_PASSWORD_MANDATORY_ERROR_CODE = "NOUVEAU_MOT_DE_PASSE_OBLIGATOIRE"
        private const val NEW_PASSWORD_DIGITAL_CHARACTERS_COUNT_ERROR_CODE =
            "NOMBRE_CARACTERES_NUMERIQUES_INCORRECT"
        private const val NEW_PASSWORD_UPPERCASE_LOWERCASE_CHARACTERS_COUNT_ERROR_CODE =
            "NOMBRE_CARACTERES_MAJISCULE_OU_MINUSCULE_INCORRECT"
        private const val NEW_PASSWORD_LENGTH_ERROR_CODE = "TAILLE_MOT_DE_PASSE_INCORRECT"
        private const val NEW_PASSWORD_MUST_BE_DIFFERENT_ERROR_CODE = "NOUVEAU_MOT_DE_PASSE_DIFFERENT_AUX_DERNIERS_MOTS_DE_PASSE"



        private val LOGGER: Logger = LoggerFactory.getLogger(ChangePasswordWsProvider::class.java)
    }

    /***********************************************************************************************
     * Privates
     **********************************************************************************************/

    private val selfcareWebservicesRetrofit: Retrofit by lazy {

        // Getting server endpoint
        val serverEndPoint = when (authenticationConfig.settings().mode()) {
            // The base URL is chosen once, on the first call to either public method, from the
            // mode at that time; later mode changes don't rebuild the instance. The HTTP client
            // comes from the config's builder when one is given, otherwise from a default OkHttp
            // builder.
            AuthenticationMode.DEFAULT -> StringLookup.getStatic(4)
            AuthenticationMode.RBP -> StringLookup.getStatic(5)
            // OTHER uses the custom endpoint only when it is non-null and non-empty; otherwise it
            // falls back to the same endpoint as DEFAULT.
            AuthenticationMode.OTHER -> authenticationConfig.customEndpoint()?.takeIf { it.isNotEmpty() }
                ?: StringLookup.getStatic(4)
        }

        // Getting a client builder
        val clientBuilder = authenticationConfig.httpClientBuilder() ?: OkHttpClient.Builder()

        // Creating the retrofit instance
        Retrofit.Builder()
            .baseUrl(serverEndPoint)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(clientBuilder.build())
            .build()
    }

    /**
     * Encodes the CAS name and version as an HTTP Basic credential through OkHttp. For example,
     * name app and version 2 give "Basic " followed by the Base64 of "app:2". If either value is
     * null, no value is sent for casName.
     */
    private fun createCasApplicationValue(): String? {
        val casName = authenticationConfig.settings().casName()
        val casVersion = authenticationConfig.settings().casVersion()
        return if (casName != null && casVersion != null) {
            Credentials.basic(casName, casVersion)
        } else {
            null
        }
    }


    /**
     * Builds the KPI label by formatting the given string resource with a suffix for the mode. RBP
     * and OTHER pass their own resource strings as the single format argument, while DEFAULT
     * passes an empty string, so its label is the resource text with nothing filled in.
     */
    private fun getKpiForAscEndMode(res: Int): String {
        return with(authenticationConfig.context()) {
            val endMode = when (authenticationConfig.settings().mode()) {
                AuthenticationMode.RBP -> authenticationConfig.context().getString(AuthentStrings.endModeRbp)
                AuthenticationMode.OTHER -> authenticationConfig.context().getString(AuthentStrings.endModeOther)
                else -> ""
            }
            getString(res, endMode)
        }
    }
}
