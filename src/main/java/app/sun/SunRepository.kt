/*
 * Sends tag reports to a remote service through a Retrofit client that is built lazily, on first
 * use. The base URL comes from the configured SunConf. Gson is set to serialize only @Expose
 * fields, with adapters for bundles and RTTags. reportTags collects the device id, OS name and app
 * id from SunDependencies and rejects a missing OS or app id. It then calls the service with
 * basic-auth credentials and turns each WsResult into a DataResult, sending an event for every
 * failure.
 */
package app.sun

import app.client.ClientConfig
import app.device.info.SunDependencies
import app.servicescore.CoreSettingsProvider
import app.servicescore.StringResources
import app.tracking.SdkError
import app.tracking.TagSerializer
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.SunConf
import com.dalrera.android.services.common.api.data.WsResult
import com.dalrera.android.services.core.database.BundleTypeAdapterFactory
import com.dalrera.android.services.core.internal.data.report.ReportUsageResponse
import com.dalrera.android.services.core.remote.api.SunService
import com.dalrera.android.services.core.ws.model.RTTags
import com.dalrera.android.services.core.ws.model.RTTagsWsModel
import com.google.gson.GsonBuilder
import okhttp3.Credentials
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.dalrera.android.services.core.internal.CoreHiddenValues
import analytics.ErrorEventHelper

class SunRepository(
    private val dalreraApplicationSettings: ClientConfig,
    private val sunRepositoryCallback: SunDependencies
) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(SunRepository::class.java)
    }

    /**
     * sunConf is read on first access only, so later changes to it don't affect this client. Prod
     * and Qlf take their URL from CoreHiddenValues at indices 0 and 1, and Other uses its own url.
     */
    private val retrofit: Retrofit by lazy {
        val urlBase = when(val sun = dalreraApplicationSettings.sunConf) {
            is SunConf.Prod -> CoreHiddenValues.url(dalreraApplicationSettings.context, "BaseUrls", 0)
            is SunConf.Qlf -> CoreHiddenValues.url(dalreraApplicationSettings.context, "BaseUrls", 1)
            is SunConf.Other -> sun.url
        }

        // When the dispatcher client exists, newBuilder().build() makes a client that shares its
        // settings and pools; otherwise a default OkHttpClient is used.
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(
                GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(BundleTypeAdapterFactory())
                .registerTypeAdapter(RTTags::class.java, TagSerializer())
                .create()
            ))
            .baseUrl(urlBase)
            .client(sunRepositoryCallback.getServicesCoreCallback().getDispatcher()?.newBuilder()?.build() ?: OkHttpClient.Builder().build())
            .build()
    }

    /**
     * The first access builds retrofit as well.
     */
    private val sunService by lazy { retrofit.create(SunService::class.java) }

    /**
     * Report wanted tags
     */
    suspend fun reportTags(model: RTTagsWsModel): DataResult<ReportUsageResponse> {
        // Only the OS name and app id are checked below; the device id is passed to the service as
        // it is.
        val deviceUid = sunRepositoryCallback.getDeviceInfo().createDevice(true, true, false).id
        val deviceOs = sunRepositoryCallback.getOsInfo().createOs().name
        val appId = sunRepositoryCallback.getApplicationInfo().buildBasicInfo().id

        // Check parameters
        if (deviceOs == null || appId == null) {
            // Returns before any network work, carrying all three values in the error.
            return DataResult.Failure(DataError.AppError(SdkError.BadParameterError(
                deviceOs, appId, deviceUid), null))
        }

        // Do call
        val wsAnswer = ErrorEventHelper.safeCall(
            {
                // The token is fetched on each call, inside the block given to safeCall.
                val authentication = sunRepositoryCallback.getSecurityToken()

                sunService.reportTags(
                    Credentials.basic(authentication.title, authentication.description),
                    deviceOs,
                    appId,
                    deviceUid,
                    model
                )
            },
            null
        )

        // Decode answer
        return when(wsAnswer) {
            is WsResult.Success -> {
                // An HTTP success with a null body becomes a Failure with EmptyError instead of a
                // Success.
                wsAnswer.result.body()?.let {
                    DataResult.Success(it)
                } ?: run {
                    DataResult.Failure(DataError.WsError(SdkError.EmptyError("")))
                }
            }
            is WsResult.FailureWithResult -> {
                // Both failure kinds send the same event except for the key, which is resourceId04
                // here and resourceId03 below. The event holds the exception's simple class name
                // and its formatted stack cut to 300 characters, with realtime upload off and
                // explicit reporting on.
                CoreSettingsProvider.getSettings().onEvent(
                    Event.newBuilder()
                        .type(dalreraApplicationSettings.context.getString(StringResources.resourceId09))
                        .key(dalreraApplicationSettings.context.getString(StringResources.resourceId04))
                        .value(wsAnswer.error.exception?.javaClass?.simpleName)
                        .setTriggerRealtimeTagsUpload(false)
                        .addVerboseToKvStore("stack", Event.Builder.formatExceptionForInfoStat(wsAnswer.error.exception)?.take(300))
                        .setExplicitReport(true)
                        .build()
                )
                // The service error is returned unchanged after reporting.
                DataResult.Failure(wsAnswer.error)
            }
            is WsResult.Failure -> {
                CoreSettingsProvider.getSettings().onEvent(
                    Event.newBuilder()
                        .type(dalreraApplicationSettings.context.getString(StringResources.resourceId09))
                        .key(dalreraApplicationSettings.context.getString(StringResources.resourceId03))
                        .value(wsAnswer.error.exception?.javaClass?.simpleName)
                        .setTriggerRealtimeTagsUpload(false)
                        .addVerboseToKvStore("stack", Event.Builder.formatExceptionForInfoStat(wsAnswer.error.exception)?.take(300))
                        .setExplicitReport(true)
                        .build()
                )
                // As above, the error goes back to the caller as it is.
                DataResult.Failure(wsAnswer.error)
            }
        }
    }
}
