/*
 * Runs the init-app web-service call synchronously and records its outcome in the database and as
 * report events. On a non-2xx reply it stores the converted error result. On success it maps the
 * body through InitAppMapper and saves everything in one transaction. It then releases the sent
 * push id, posts clock-offset data read back from the saved response, and reports success. Network
 * and other failures end in catch blocks that save a failed result and/or report an error. Every
 * report reuses one event builder created at the start of run.
 */
package app.init

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.config2.ConfigurationRepository
import app.config2.PushTokenListener
import app.config2.ReportListener
import app.servicescore.CoreSettingsProvider
import app.servicescore.LocalizedLabels
import app.servicescore.StringResources
import com.dalrera.android.services.common.api.data.CheckTimeData
import com.dalrera.android.services.common.api.data.Configuration
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Referrer
import com.dalrera.android.services.core.database.InitAppDao
import com.dalrera.android.services.core.database.RequestDao
import com.dalrera.android.services.core.database.SunDatabase
import com.dalrera.android.services.core.internal.data.WsInitApp
import com.dalrera.android.services.core.internal.data.WsResult
import com.dalrera.android.services.core.internal.data.WsResultId
import com.dalrera.android.services.core.internal.data.db.StatusEntity
import com.dalrera.android.services.core.internal.data.init.InitAppRequest
import com.dalrera.android.services.core.remote.api.SunService
import com.dalrera.android.services.core.repository.PushRepository
import com.dalrera.android.services.core.repository.SunDatabaseProvider
import org.slf4j.LoggerFactory
import okhttp3.Credentials
import retrofit2.Retrofit
import java.io.IOException

/**
 * Retrofit's execute blocks the calling thread, so run must be called off the main thread.
 */
internal class InitAppTask(
    private val context: Context,
    private val retrofit: Retrofit,
    private val sunDatabaseRepository: SunDatabaseProvider,
    private val pushRepository: PushTokenListener,
    private val configurationRepository: ConfigurationRepository,
    private val securityTokenCallback: LocalizedLabels,
    private val checkTimeDataLiveData: MutableLiveData<CheckTimeData?>,
    private val initAppRequest: InitAppRequest
) :
    Runnable {

    companion object {
        private val logger = LoggerFactory.getLogger(InitAppTask::class.java)
    }

    /**
     * Old responses and configurations are deleted before the inserts, so only the latest set is
     * stored. The caller runs this inside runInTransaction so the whole sequence is grouped.
     */
    private fun saveInitAppResult(
        initAppDao: InitAppDao,
        requestDao: RequestDao,
        response: WsInitApp.Response,
        status: StatusEntity?,
        configurationEntries: Array<Configuration.ConfigurationEntry>,
        result: WsResult
    ) {
        initAppDao.deleteResponses()
        initAppDao.deleteConfigurations()
        initAppDao.insertResponse(response)
        initAppDao.insertStatus(status)
        initAppDao.insertConfigurations(*configurationEntries)
        requestDao.saveResult(result)
    }

    /**
     * Handles a successful reply with no body. It saves a failed INIT_APP result with error code 3
     * and reports sub-code -3. That sub-code tells it apart from -1 (mapping or saving failed) and
     * -2 (unexpected throwable).
     */
    private fun SunDatabase.reportEmptyResponse(eventBuilder: Event.Builder) {
        this.getSessionDao()
            .saveResult(
                WsResult(
                    service = WsResultId.INIT_APP,
                    isSuccessful = false,
                    errorCode = 3
                )
            )
        CoreSettingsProvider.getSettings()
            .onEvent(
                eventBuilder
                    .keyWs(1)
                    .valueError(
                        3,
                        -3
                    )
                    .build()
            )
    }

    override fun run() {
        val sunDatabase = sunDatabaseRepository.getDatabase()

        // This builder is shared by every report in run, so the refresh referrer tag added below
        // travels with whichever event is sent.
        val reportEventBuilder =
            Event.newBuilder().typeWs(context.getString(StringResources.category_ws))
        if (initAppRequest.referrer is Referrer.RefreshReferrer) {
            reportEventBuilder.addToKvStore("referrer", "refresh")
        }
        try {
            // Basic credentials are built from securityTokenCallback's title and description.
            val response = retrofit.create(SunService::class.java)
                .fetchInitApp(
                    Credentials.basic(securityTokenCallback.getTitle(), securityTokenCallback.getDescription()),
                    initAppRequest
                ).execute()
            if (!response.isSuccessful) {
                response.errorBody()?.let {
                    // convert can throw IOException, which lands in the network-failure catch
                    // below instead of this path.
                    var wsErrorResponse: WsResult? =
                        retrofit.responseBodyConverter<WsResult>(
                            WsResult::class.java, arrayOf<Annotation>()
                        ).convert(it)

                    // An error body that converts to null still produces a blank failed result.
                    if (wsErrorResponse == null) {
                        wsErrorResponse = WsResult()
                    }

                    // Service id and failure flag are forced whatever the body said.
                    wsErrorResponse.service = WsResultId.INIT_APP
                    wsErrorResponse.isSuccessful = false

                    sunDatabase.getSessionDao().saveResult(wsErrorResponse)
                }
                // Reported even when there is no error body; the HTTP code, e.g. 503, goes into
                // the event.
                CoreSettingsProvider.getSettings().onEvent(
                    reportEventBuilder
                        .keyWs(1)
                        .valueError(0, response.code())
                        .build()
                )
            } else {
                val initAppResponse = response.body()

                if (initAppResponse == null) {
                    sunDatabase.reportEmptyResponse(reportEventBuilder)
                } else {
                    // A failure here is reported with -1 but does not stop the steps that follow.
                    // The push id removal, postCheckTimeData and the success event still run.
                    try {
                        val initAppResponseEntity = InitAppMapper.toWsInitAppResponse(initAppResponse)

                        val statusEntity = InitAppMapper.toStatusEntity(initAppResponse)

                        val wsResult = InitAppMapper.toInitAppWsResult(initAppResponse)

                        val eventRepository: ReportListener = CoreSettingsProvider.getSettings()

                        // Group events fire here, before the save, so they are reported even if
                        // the transaction later fails.
                        val models = InitAppMapper.buildConfigurationEntries(context, eventRepository, initAppResponse)

                        sunDatabase.runInTransaction {
                            saveInitAppResult(
                                sunDatabase.getStatusDao(),
                                sunDatabase.getSessionDao(),
                                initAppResponseEntity,
                                statusEntity,
                                models.toTypedArray(),
                                wsResult
                            )
                        }
                    } catch (e: Exception) {
                        CoreSettingsProvider.getSettings()
                            .onEvent(
                                reportEventBuilder
                                    .keyWs(1)
                                    .valueError(
                                        3,
                                        -1
                                    )
                                    .build()
                            )
                    }

                    // The cast requires pushRepository to be a PushRepository. Any other
                    // implementation throws ClassCastException, which reaches the Throwable catch
                    // and skips the success event.
                    initAppRequest.application?.let { application ->

                        application.pushId?.let { pushId ->
                            (pushRepository as PushRepository).removePushId(pushId)
                        }

                    }

                    // Reads the server response saved above, so it must come after the save.
                    postCheckTimeData()

                    CoreSettingsProvider.getSettings().onEvent(
                        reportEventBuilder
                            .keyWs(0)
                            .build()
                    )
                }
            }
        } catch (e: IOException) {
            // IOException from the call is stored as a failed result with error code 1 and
            // reported as a network error.
            sunDatabase.getSessionDao()
                .saveResult(
                    WsResult(
                        service = WsResultId.INIT_APP,
                        isSuccessful = false,
                        errorCode = 1
                    )
                )
            CoreSettingsProvider.getSettings()
                .onEvent(
                    reportEventBuilder
                        .keyWs(1)
                        .valueErrorNetwork()
                        .addToKvStore(e)
                        .build()
                )
        } catch (e: Throwable) {
            // Any other failure is only reported, with sub-code -2; no result is saved.
            CoreSettingsProvider.getSettings()
                .onEvent(
                    reportEventBuilder
                        .keyWs(1)
                        .valueError(
                            3,
                            -2
                        )
                        .addToKvStore(e)
                        .build()
                )
        }
    }

    /**
     * Posts nothing when no server response is stored. The offset is device minus server
     * timestamp, e.g. 1000 - 940 = 60. A config value that is not a number makes toLong throw,
     * which the catch swallows. postValue lets this run on a background thread.
     */
    fun postCheckTimeData() {
        val sunDatabase = sunDatabaseRepository.getDatabase()
        val checkTime =
            configurationRepository.getConfigValue("checkTimeRange", "1800")

        sunDatabase.getStatusDao().getServerResponse()?.let {
            try {
                val checkTimeData = CheckTimeData(checkTime?.toLong(), (it.deviceTimestamp - it.serverTimestamp))
                checkTimeDataLiveData.postValue(checkTimeData)
            } catch (e: Exception) {
                // an unparsable check time range leaves the live data unchanged
            }
        }
    }
}
