/*
 * Loads application data, more-info settings, splash settings and splash picture bytes from a CDN
 * through a Retrofit service, and turns each web-service result into a DataResult. One Retrofit
 * instance and its CdnService proxy are built lazily on first use and then shared by all four
 * loaders. Each loader runs on the IO dispatcher, builds an analytics event, hands the request and
 * event to ErrorEventHelper.execute, maps the WsResult, reports the event and result to the
 * callback's reportListener, and returns the result. A picture request takes its image name and
 * size from already loaded splash settings.
 */
package app.cdn2

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import android.content.Context
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.services.core.sfr.ws.CdnService
import com.dalrera.android.services.core.sfr.ws.model.ApplicationWsModel
import com.dalrera.android.services.core.sfr.ws.model.MoreInfoSettingsWsModel
import com.dalrera.android.services.core.sfr.ws.model.SplashPictureWsModel
import com.dalrera.android.services.core.sfr.ws.model.SplashSettingsWsModel
import core.sfr.CoreSfrCallback
import com.welvelia.android.gen8.sfr.R
import cdn.error.CdnError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.client.ServiceLocator
import app.secrets.SecretProvider
import app.util3.LanguageSelector
import java.util.Locale

/**
 * The context supplies strings and settings lookups, and coreSfrCallback supplies the optional
 * HTTP client and the listener that receives every event and result pair.
 */
internal class CdnRepository(private val context: Context, private val coreSfrCallback: CoreSfrCallback) {

    companion object {
        private val logger = LoggerFactory.getLogger(CdnRepository::class.java)
    }

    /**
     * Because of lazy, the base URL is read from settings only on the first load, and that value
     * stays for the life of this instance.
     */
    private val retrofit by lazy { createRetrofit() }
    private val cdnService by lazy { createCdnService() }

    private fun createCdnService(): CdnService {
        return retrofit.create(CdnService::class.java)
    }

    private fun createRetrofit(): Retrofit {
        // Retrofit rejects a base URL whose path does not end in a slash, so both the settings
        // value and the fallback must end with one.
        val builder = retrofit2.Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                // The CDN address set in the app's settings comes first; the built-in one is hidden.
                .baseUrl(ServiceLocator.getService(context).getString("endpoints", "cdn", null)
                    ?: SecretProvider.getUrl(SecretProvider.UrlKey.CDN_BASE_URL))

        // Reuse the host application's HTTP client settings when it provides a client
        val hostClient = coreSfrCallback.dispatcher
        // newBuilder gives a separate client that keeps the host client's settings; with no host
        // client a default OkHttp client is used.
        val client = hostClient?.newBuilder() ?: OkHttpClient.Builder()

        return builder.client(client.build()).build()
    }

    /**
     * The current language goes both into the request and into the event's param, so the report
     * shows which language was asked for.
     */
    suspend fun loadApplicationData(applicationId: String) = withContext(Dispatchers.IO) {
        val language = LanguageSelector.getCurrentLanguage()
        var event: AnalyticsEvent?
        val result: DataResult<List<ApplicationWsModel>>

        event = AnalyticsEvent(context.getString(R.string.core_sfr_configuration_update_APPLICATION_DATA_IN_PROGRESS))
        // Locale.US keeps the formatted parameter the same whatever the device locale is.
        event.addParameter("param", String.format(Locale.US, context.getString(R.string.core_sfr_configuration_update_APPLICATION_DATA_CONFIG_PARAM_CDN), language))
        val cdnResult = ErrorEventHelper.execute({
            cdnService.fetchApplicationData(applicationId, language)
        }, event)
        // Both failure variants pass their error through unchanged; a success with no body, such
        // as a no-content response, becomes a WsError with empty_body.
        result = when (cdnResult) {
            is WsResult.Success -> {
                val success = cdnResult.result.body()
                if (success != null) {
                    DataResult.Success(success)
                } else {
                    DataResult.Failure(DataError.WsError(CdnError("empty_body")))
                }
            }
            is WsResult.FailureWithResult -> DataResult.Failure(cdnResult.error)
            is WsResult.Failure -> DataResult.Failure(cdnResult.error)
        }

        // Reporting comes after mapping, so the listener also sees empty_body failures, not only
        // transport errors.
        coreSfrCallback.reportListener.onResult(event, result)
        result
    }

    /**
     * Follows the same steps as loadApplicationData, but sends no language and adds no parameter
     * to the event.
     */
    suspend fun loadMoreInfoSettings(applicationId: String) = withContext(Dispatchers.IO) {
        var event: AnalyticsEvent?
        val result: DataResult<MoreInfoSettingsWsModel>

        event = AnalyticsEvent(context.getString(R.string.core_sfr_configuration_update_MORE_INFO_SETTINGS_IN_PROGRESS))
        val cdnResult = ErrorEventHelper.execute({
            cdnService.fetchMoreInfoSettings(applicationId)
        }, event)
        result = when (cdnResult) {
            is WsResult.Success -> {
                val success = cdnResult.result.body()
                if (success != null) {
                    DataResult.Success(success)
                } else {
                    DataResult.Failure(DataError.WsError(CdnError("empty_body")))
                }
            }
            is WsResult.FailureWithResult -> DataResult.Failure(cdnResult.error)
            is WsResult.Failure -> DataResult.Failure(cdnResult.error)
        }

        coreSfrCallback.reportListener.onResult(event, result)
        result
    }

    suspend fun loadSplashPicture(applicationId: String, settings: SplashSettingsWsModel, picture: SplashPictureWsModel) = withContext(Dispatchers.IO) {
        var event: AnalyticsEvent?
        val result: DataResult<ByteArray>

        // The orientation and the image name picked from settings.images by picture.index make up
        // param, which is used as the event parameter and as the last argument of the request.
        val param = String.format(Locale.US, context.getString(R.string.core_sfr_configuration_update_SPLASH_PICTURE_IN_PROGRESS_PARAM_MASK), picture.orientation, settings.images[picture.index])
        // The size sent with the request is chosen by LanguageSelector from the sizes listed in
        // the settings.
        val size = LanguageSelector.selectBestSize(context, settings.size)

        event = AnalyticsEvent(context.getString(R.string.core_sfr_configuration_update_SPLASH_PICTURE_REQUEST_IN_PROGRESS))
        event.addParameter("param", param)
        val cdnResult = ErrorEventHelper.execute({
            cdnService.fetchSplashPicture(applicationId, picture.version, picture.language, size, param)
        }, event)
        result = when (cdnResult) {
            is WsResult.Success -> {
                // Reading the body can throw while the stream is consumed; any such exception
                // becomes a WsError with body_error that carries the exception.
                try {
                    val responseBody = cdnResult.result.body()
                    if (responseBody != null) {
                        // The whole body is read into memory before the check, so the limit
                        // applies after download: 1_000_000 bytes succeeds, 1_000_001 bytes fails.
                        val body = responseBody.bytes()
                        // Pictures above about one megabyte are rejected
                        if (body.size > 1_000_000) {
                            // AppError rather than WsError marks an oversized picture as rejected
                            // by the app, not as a transport problem.
                            DataResult.Failure(DataError.AppError(CdnError("bitmap_too_large")))
                        } else {
                            DataResult.Success(body)
                        }
                    } else {
                        DataResult.Failure(DataError.WsError(CdnError("empty_body")))
                    }
                } catch (exception: Exception) {
                    DataResult.Failure(DataError.WsError(CdnError("body_error"), exception))
                }
            }
            is WsResult.FailureWithResult -> DataResult.Failure(cdnResult.error)
            is WsResult.Failure -> DataResult.Failure(cdnResult.error)
        }

        coreSfrCallback.reportListener.onResult(event, result)
        result
    }

    /**
     * Its result supplies the settings argument that loadSplashPicture needs.
     */
    suspend fun loadSplashSettings(applicationId: String) = withContext(Dispatchers.IO) {
        var event: AnalyticsEvent?
        val result: DataResult<SplashSettingsWsModel>

        event = AnalyticsEvent(context.getString(R.string.core_sfr_configuration_update_SPLASH_SETTINGS_IN_PROGRESS))

        val cdnResult = ErrorEventHelper.execute({
            cdnService.fetchSplashSettings(applicationId)
        }, event)
        result = when (cdnResult) {
            is WsResult.Success -> {
                val success = cdnResult.result.body()
                if (success != null) {
                    DataResult.Success(success)
                } else {
                    DataResult.Failure(DataError.WsError(CdnError("empty_body")))
                }
            }
            is WsResult.FailureWithResult -> DataResult.Failure(cdnResult.error)
            is WsResult.Failure -> DataResult.Failure(cdnResult.error)
        }

        coreSfrCallback.reportListener.onResult(event, result)
        result
    }
}
