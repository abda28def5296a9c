/*
 * Fetches a user's privacy parcours and submits consent changes through a Retrofit web service
 * that is built lazily from the configured endpoint. Both submit methods first check the session's
 * identifier and token, and return an AppError failure without a network call when either is
 * empty. Otherwise they run the call through executeRequest, which turns the WsResult from
 * ErrorEventHelper into a DataResult and parses JSON error bodies into typed privacy errors.
 * Before returning, every outcome is passed to the callback's report listener with an
 * AnalyticsEvent whose name depends on the endpoint mode.
 */
package privacy.network

import android.content.Context
import android.text.TextUtils
import app.config.ConfigValues
import app.config4.PrivacyConfig
import app.config4.StringIds
import app.privacy.PrivacyServiceProvider
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.services.privacy.model.PrivacyDataAnswer
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyError
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacySession
import com.dalrera.android.services.privacy.ws.PrivacyWebService
import com.google.gson.Gson
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import privacy.model.PrivacyError2
import privacy.model.PrivacyErrorResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.coroutines.cancellation.CancellationException
import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import url.UrlBuilder
import app.client.ServiceLocator

/**
 * context supplies strings and the service locator, config selects the endpoint mode and flavor,
 * and callback supplies the HTTP client, the session token and the report listener.
 */
internal class PrivacyRepository(
    private val context: Context,
    private val config: PrivacyConfig,
    private val callback: PrivacyServiceProvider) {

    companion object {

        private val logger: Logger = LoggerFactory.getLogger(PrivacyRepository::class.java)
        /**
         * Used both as the media type of request bodies and as the substring expected in a failed
         * response's Content-Type header.
         */
        private val jsonMediaType = "application/json"
    }

    /**
     * Built on first use of webService, so the endpoint settings are read then, not when the
     * repository is constructed.
     */
    private val retrofit by lazy { createRetrofit() }

    private fun createRetrofit(): Retrofit {

        // A "privacy" string under "endpoints" from the service locator takes precedence; only
        // when it is null does the mode decide: RBP uses the RBP config value, any other mode
        // builds a URL from UOPT2 and the web service flavor.
        val baseUrl = ServiceLocator.getService(context).getString("endpoints", "privacy", null) ?: if (config.getEndPointMode() == PrivacyConfig.EndPointMode.RBP) {
            ConfigValues.getValue(ConfigValues.Key.RBP)
        } else {
            UrlBuilder.build(
                ConfigValues.getValue(ConfigValues.Key.UOPT2),
                config.getWebServiceFlavor(),
                null
            )
        }

        // Retrofit asks converter factories in the order they were added, and
        // EnumLabelConverterFactory returns null for non-enum types, so enum arguments get their
        // label while Gson handles everything else.
        return Retrofit.Builder()
            .addConverterFactory(EnumLabelConverterFactory())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .client(callback.getHttpClient())
            .build()
    }

    private val webService by lazy { createWebService() }

    private fun createWebService(): PrivacyWebService {
        return retrofit.create(PrivacyWebService::class.java)
    }

    /**
     * Analytics event name for submitConsents, chosen from two string resources by endpoint mode.
     */
    private val configName: String
        get() = if (config.getEndPointMode() == PrivacyConfig.EndPointMode.RBP) {
            context.getString(StringIds.stringLoading)
        } else {
            context.getString(StringIds.stringClose)
        }

    /**
     * Analytics event name for submitParcours, chosen the same way.
     */
    internal val parcoursTitle: String
        get() = if (config.getEndPointMode() == PrivacyConfig.EndPointMode.RBP) {
            context.getString(StringIds.stringRetry)
        } else {
            context.getString(StringIds.stringDelete)
        }

    // Runs the call and maps the web service result, including error bodies, to a DataResult
    private suspend fun <T : Any> executeRequest(
        track: AnalyticsEvent,
        contentType: String?,
        executeRequest: suspend () -> Response<T>,
    ): DataResult<T> {


        // Wraps both the call and the mapping, so a failure in either reaches the catch below.
        try {

            // FailureWithResult carries a received but unsuccessful response, Failure carries only
            // an error, and Success carries the response.
            val result: WsResult<Response<T>, DataError<*>> = ErrorEventHelper.execute(executeRequest, track)

            return when (result) {
                is WsResult.FailureWithResult -> {
                    val response = result.result
                    val errorBody = response.errorBody()

                    return if (errorBody != null) {

                        try {
                            val responseObject: PrivacyErrorResponse? =
                                Gson().fromJson<PrivacyErrorResponse>(
                                    errorBody.charStream(),
                                    PrivacyErrorResponse::class.java
                                )

                            // If the body parses to null or has no privacyErrorWsModel, control
                            // falls through to a plain HttpError with the status code.
                            if (responseObject != null) {
                                val error: PrivacyError2? = responseObject.privacyErrorWsModel
                                if (error != null) {
                                    val message = error.message
                                    // The server message is recorded on the event before the error
                                    // type is chosen.
                                    track.put("message", message)

                                    val code = error.code
                                    // Only the exact code "error.incompatible_user" gives
                                    // IncompatibleUserError; with the literal on the left, a null
                                    // code yields DefaultError.
                                    return if ("error.incompatible_user" == code) {
                                        DataResult.Failure(
                                            DataError.WsError(
                                                PrivacyError.IncompatibleUserError(
                                                    code, message
                                                )
                                            )
                                        )
                                    } else {
                                        DataResult.Failure(
                                            DataError.WsError(
                                                PrivacyError.DefaultError(
                                                    code,
                                                    message
                                                )
                                            )
                                        )
                                    }
                                }
                            }
                            DataResult.Failure(DataError.HttpError(response.code()))

                        } catch (ignore: Exception) {
                            // An error body that is not valid JSON for PrivacyErrorResponse is
                            // reported by status code alone.
                            DataResult.Failure(DataError.HttpError(response.code()))
                        }

                    } else {
                        // Example: expected "application/json" with a response header "text/html;
                        // charset=utf-8" gives wrong_content_type, while "application/json;
                        // charset=UTF-8" contains it and gives HttpError; if either value is null,
                        // HttpError is returned.
                        val responseContentType = response.headers().get("Content-Type")
                        // A response of another content type than expected is reported as such
                        return if (contentType != null && responseContentType != null &&
                            !responseContentType.contains(contentType)
                        ) {
                            DataResult.Failure(
                                DataError.WsError(
                                    PrivacyError.DefaultError(
                                        "wrong_content_type"
                                    )
                                )
                            )
                        } else {
                            DataResult.Failure(DataError.HttpError(response.code()))
                        }
                    }
                }

                is WsResult.Failure -> {
                    // The error from ErrorEventHelper is passed on unchanged.
                    DataResult.Failure(result.error)
                }

                is WsResult.Success -> {

                    val body =
                        result.result.body()
                    // A successful response without a body is turned into an empty_body failure,
                    // so Success always holds a non-null value.
                    return if (body != null) {
                        DataResult.Success(body)
                    } else {
                        DataResult.Failure(
                            DataError.WsError(
                                PrivacyError.DefaultError(
                                    "empty_body"
                                )
                            )
                        )
                    }
                }
            }

        } catch (exception: Exception) {
            // Rethrown so coroutine cancellation propagates instead of being reported as
            // other_error.
            if (exception is CancellationException) throw exception

            // Any other exception from the call or the mapping becomes "other_error", with its stack
            // stored in track.
            track.put("stack", Event.Builder.formatExceptionForInfoStat(exception))
            return DataResult.Failure(DataError.WsError(PrivacyError.DefaultError("other_error")))
        }
    }

    internal suspend fun submitParcours(
        session: PrivacySession,
        locale: String,
        parcours: PrivacyParcours?,
    ): DataResult<PrivacyDataResponse> {

        // The parcours name is stored under a localized key; a null parcours stores null.
        val track = AnalyticsEvent(parcoursTitle)
        track.put(context.getString(StringIds.stringCancel), parcours?.name)

        val userId = session.identifiant
        // The token may be null; the cast allows that, and the TextUtils check below rejects it.
        val token = callback.getSessionToken(session) as String?

        if (TextUtils.isEmpty(userId)) {
            // The identifier is checked before the token, so a session missing both reports
            // no_userid.
            val result: DataResult<PrivacyDataResponse> = DataResult.Failure(
                DataError.AppError(
                    PrivacyError.DefaultError(
                        "bad_request",
                        "no_userid"
                    )
                )
            )
            callback.getReportListener().onResult(track, result)
            return result
        }

        // Same short-circuit as above for a null or empty token, reported as empty_token.
        if (TextUtils.isEmpty(token)) {
            val result: DataResult<PrivacyDataResponse> = DataResult.Failure(
                DataError.AppError(
                    PrivacyError.DefaultError(
                        "bad_request",
                        "empty_token"
                    )
                )
            )
            callback.getReportListener().onResult(track, result)
            return result
        }

        // The checks above ensure userId and token are non-null and non-empty here; parcours is
        // sent by name, or null when absent.
        val result = executeRequest(track, jsonMediaType) {
            webService.getPrivacy(
                cas = token!!,
                number = userId!!,
                canal = locale,
                parcours = parcours?.name
            )
        }
        // Each path of this method reports to the listener once, then returns the same result.
        callback.getReportListener().onResult(track, result)
        return result
    }

    internal suspend fun submitConsents(
        session: PrivacySession,
        locale: String,
        consentSnapshot: PrivacyDataAnswer,
    ): DataResult<*> {

        // Unlike submitParcours, no extra field is put on this event before the call.
        val track = AnalyticsEvent(configName)
        val userId = session.identifiant
        val token = callback.getSessionToken(session) as String?

        if (TextUtils.isEmpty(userId)) {

            val result: DataResult<Unit> = DataResult.Failure(
                DataError.AppError(
                    PrivacyError.DefaultError(
                        "bad_request",
                        "no_userid"
                    )
                )
            )

            callback.getReportListener().onResult(track, result)

            return result
        }

        if (TextUtils.isEmpty(token)) {

            val result: DataResult<Unit> = DataResult.Failure(
                DataError.AppError(
                    PrivacyError.DefaultError(
                        "bad_request",
                        "empty_token"
                    )
                )
            )
            callback.getReportListener().onResult(track, result)

            return result
        }

        // The body has the form {"consents":[{"typeConsent":...,"value":...}]}, one element per
        // purpose in the order of privacyPurposeList; an empty list gives {"consents":[]}.
        val consentsRequestObject = JSONObject()
        val consentsJsonArray = JSONArray()
        // If a put throws JSONException, building stops and the object is sent as built so far,
        // possibly without the consents key.
        try {
            for (consent in consentSnapshot.privacyPurposeList) {
                val consentObject = JSONObject()
                consentObject.put("typeConsent", consent.typeConsent)
                consentObject.put("value", consent.newValue)
                consentsJsonArray.put(consentObject)
            }
            consentsRequestObject.put("consents", consentsJsonArray)
        } catch (ignore: JSONException) {
        }

        // The whole object is serialized once and sent with the JSON media type.
        val consentsJsonObjectBody =
            consentsRequestObject.toString().toRequestBody(jsonMediaType.toMediaType())

        // The same expected content type is checked against a failed response as for
        // submitParcours.
        val result = executeRequest(track, jsonMediaType) {
            webService.setMultiPrivacy(
                cas = token!!,
                number = userId!!,
                canal = locale,
                body = consentsJsonObjectBody
            )
        }

        // The response body is dropped, so callers only learn success or failure; a failure keeps
        // its original error.
        val customResult: DataResult<Unit> = when (result) {
            is DataResult.Success -> DataResult.Success(Unit)
            is DataResult.Failure -> DataResult.Failure(result.error)
        }

        // The listener receives the Unit-mapped result, the same one returned to the caller.
        callback.getReportListener().onResult(track, customResult)
        return customResult
    }
}
