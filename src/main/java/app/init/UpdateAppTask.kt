/*
 * Performs the update-app web call synchronously through Retrofit, records the outcome in the
 * database and reports an Event through CoreSettingsProvider. On success, the body is stored
 * inside a transaction: saveResponse passes it to storeConfiguration, which saves the WsResult and
 * advances the stored RequestConfiguration. On an HTTP error, the error body is converted into a
 * WsResult tagged as a failed UPDATE_APP and saved. An IOException stores a result with a network
 * error type. Any other throwable is only reported. Events use keyWs 0 for success and 1
 * otherwise.
 */
package app.init

import android.content.Context
import app.servicescore.CoreSettingsProvider
import app.servicescore.LocalizedLabels
import app.servicescore.StringResources
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.database.RequestDao
import com.dalrera.android.services.core.database.SunDatabase
import com.dalrera.android.services.core.internal.data.RequestConfiguration
import com.dalrera.android.services.core.internal.data.WsResult
import com.dalrera.android.services.core.internal.data.WsResultId
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest
import com.dalrera.android.services.core.internal.data.update.UpdateAppResponse
import com.dalrera.android.services.core.remote.api.SunService
import com.dalrera.android.services.core.repository.SunDatabaseProvider
import java.io.IOException
import okhttp3.Credentials
import org.slf4j.LoggerFactory
import retrofit2.Retrofit

/**
 * A [Runnable] task that handle the application update api call
 */
internal class UpdateAppTask(
    private val context: Context,
    private val retrofit: Retrofit,
    private val sunDatabaseRepository: SunDatabaseProvider,
    private val securityToken: LocalizedLabels,
    private val updateAppRequest: UpdateAppRequest,
    private val timestamp: Long,
    private val uploadPushConfig: Boolean
) : Runnable {

    companion object {
        private val LOG = LoggerFactory.getLogger(UpdateAppTask::class.java)
    }

    override fun run() {
        // Despite its name, this holds the database itself: runInTransaction below needs the
        // database, and DAO calls go through getSessionDao.
        val sessionDao = sunDatabaseRepository.getDatabase()
        // One builder serves every outcome; each branch adds its own key and values before
        // building.
        val eventBuilder = Event.newBuilder().typeWs(context.getString(StringResources.updateAppWsType))

        try {
            // Credentials.basic turns title and description into an HTTP Basic authorization
            // header. execute() blocks the calling thread until the response arrives.
            val result = retrofit
                .create(SunService::class.java)
                .fetchUpdateApp(Credentials.basic(securityToken.title, securityToken.description), updateAppRequest)
                .execute()
            if (result.isSuccessful) {
                // A successful response with a null body skips storage and still falls through to
                // the success event.
                result.body()?.let {
                    try {
                        // Result and configuration are written in one transaction. If storing
                        // throws, the catch reports valueError(3, -1) and returns before the
                        // success event.
                        sessionDao.runInTransaction {
                            saveResponse(sessionDao, result.body()!!)
                        }
                    } catch (e: Exception) {
                        // The response could not be stored
                        CoreSettingsProvider.getSettings().onEvent(
                            eventBuilder.keyWs(1)
                                .valueError(3, -1)
                                .build()
                        )
                        // Returning here keeps the keyWs(0) event below from also being sent after
                        // a storage failure.
                        return
                    }
                }
                CoreSettingsProvider.getSettings().onEvent(
                    eventBuilder.keyWs(0)
                        .build()
                )
            } else {
                // Saving bad update app result
                result.errorBody()?.let {
                    // Converts the error body with the Retrofit instance's own converter, and
                    // falls back to an empty WsResult when conversion yields null. If the
                    // converter throws, the Throwable catch handles it, so no result is saved and
                    // no status code is reported.
                    val wsResult = retrofit.responseBodyConverter<WsResult>(
                        WsResult::class.java,
                        arrayOfNulls<Annotation>(0)
                    )!!.convert(it) ?: WsResult()

                    // These fields are overwritten so the stored record is tagged as a failed
                    // update whatever the error body contained.
                    wsResult.service = WsResultId.UPDATE_APP
                    wsResult.isSuccessful = false

                    sessionDao.getSessionDao().saveResult(wsResult)
                }

                // Carries the HTTP status even when there was no error body. For example, a 503
                // response produces valueError(0, 503).
                CoreSettingsProvider.getSettings().onEvent(
                    eventBuilder.keyWs(1)
                        .valueError(0, result.code())
                        .build()
                )
            }
        } catch (e: IOException) {
            // IOException covers network failures from execute(). No response exists in that case,
            // so a result carrying only error type 1 is stored.
            sessionDao.getSessionDao().saveResult(
                WsResult.Builder(
                    WsResultId.UPDATE_APP,
                    false
                ).withErrorType(1)
                    .build()
            )

            // addToKvStore attaches the caught exception to the event.
            CoreSettingsProvider.getSettings().onEvent(
                eventBuilder.keyWs(1)
                    .valueErrorNetwork()
                    .addToKvStore(e)
                    .build()
            )
        } catch (t: Throwable) {
            // Catches any other exception
            CoreSettingsProvider.getSettings().onEvent(
                eventBuilder.keyWs(1)
                    .valueError(3, -2)
                    .addToKvStore(t)
                    .build()
            )
        }
    }

    /**
     * Runs inside the transaction opened in run(), so everything storeConfiguration writes commits
     * or fails together.
     */
    private fun saveResponse(sunDatabase: SunDatabase, response: UpdateAppResponse) {
        storeConfiguration(sunDatabase.getSessionDao(), response, updateAppRequest)
    }

    /**
     * Saves the WS result in database and updates the stored request configuration
     */
    private fun storeConfiguration(
        requestDao: RequestDao,
        response: UpdateAppResponse,
        requestData: UpdateAppRequest
    ) {
        requestDao.saveResult(InitAppMapper.toUpdateAppWsResult(response))

        // Starts from a fresh configuration when none is stored, so the first successful update
        // creates the record.
        var requestConfiguration = requestDao.getRequestConfiguration() ?: RequestConfiguration()
        // The identities timestamp is always advanced. The push timestamp advances only when
        // uploadPushConfig is true; otherwise it keeps its previous value.
        requestConfiguration.identitiesUploadedTimestamp = timestamp
        if (uploadPushConfig) {
            requestConfiguration.pushConfigurationUploadedTimestamp = timestamp
        }
        // A request without a device id stores an empty string instead of null.
        requestConfiguration.lastDeviceId = requestData.device?.id ?: ""

        requestDao.saveRequestConfiguration(requestConfiguration)
    }
}
