/*
 * Keeps the app in sync with a backend in three ways: a first init request, later update requests,
 * and uploads of queued realtime tags. The change callbacks stamp times into a stored
 * RequestConfiguration while holding a mutex. syncIfNeeded then compares those "changed" times
 * with the "uploaded" times to decide whether to call updateApp. initApp builds its request on the
 * disk executor and passes the finished request to an InitAppTask on the network executor.
 * Retrofit and the SunRepository client are built once, on first use, and shared by every later
 * request.
 */
package app.init

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.client.ClientConfig
import app.config2.ConfigurationListener
import app.crypto2.DeviceInfo2
import app.device.info.SunDependencies
import app.tracking.SdkError
import app.info.ApplicationInfo2
import app.info.DeviceInfo2 as DeviceInfo
import app.info.OsInfo
import app.servicescore.CoreSettingsProvider
import app.servicescore.LocalizedLabels
import app.servicescore.DalreraServicesCoreCallback
import app.servicescore.StringResources
import app.sun.SunRepository
import app.sync.SyncTrigger
import app.util4.stripDiacritics
import com.dalrera.android.services.common.api.data.CheckTimeData
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Referrer
import com.dalrera.android.services.common.api.data.SunConf
import com.dalrera.android.services.core.internal.data.RealtimeTag
import com.dalrera.android.services.core.internal.data.RequestConfiguration
import com.dalrera.android.services.core.internal.data.WsResult
import com.dalrera.android.services.core.internal.data.WsResultId
import com.dalrera.android.services.core.internal.data.init.InitAppRequest
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import com.dalrera.android.services.core.ws.model.RTTags
import com.dalrera.android.services.core.ws.model.RTTagsWsModel
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.dalrera.android.services.core.internal.CoreHiddenValues
import util.date.DateUtils
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.FutureTask
import javax.net.ssl.SSLHandshakeException
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The [AppSyncManager] allows to sync data with backend (start app and update app)
 */
class AppSyncManager(
    private val settings: ClientConfig,
    private val repositoryInjector: ServicesRepositoryInjector,
    private val securityToken: LocalizedLabels,
    private val coreCallback: DalreraServicesCoreCallback
) : SyncTrigger,
    ConfigurationListener {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(AppSyncManager::class.java)
    }

    /**
     * Passed to every InitAppTask and shown to callers only as read-only LiveData through
     * getLiveData; resetLiveData puts null back into it.
     */
    private val liveData = MutableLiveData<CheckTimeData?>()
    /**
     * Kotlin's default lazy is synchronized, so the client is built once even when background
     * threads ask for it at the same moment.
     */
    private val apiClientLazy = lazy { createApiClient() }
    private val retrofitLazy = lazy { createRetrofit() }
    /**
     * Makes each load-modify-save of RequestConfiguration run alone, so two callbacks running
     * together cannot overwrite each other's timestamp.
     */
    private val configurationMutex = Mutex()

    override fun onIdentitiesChanged() {
        // A new scope is made on each call and nothing cancels it, so the caller returns at once
        // while the save and the sync check run on the IO dispatcher.
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO + kotlinx.coroutines.NonCancellable).launch {
            configurationMutex.withLock {
                var requestConfiguration = loadConfiguration()
                requestConfiguration.identitiesChangedTimestamp = System.currentTimeMillis()
                repositoryInjector.databaseProvider.database.getSessionDao().saveRequestConfiguration(requestConfiguration)
            }

            // Runs after the lock is released and reads the configuration just saved, so the new
            // identitiesChangedTimestamp is the value compared against
            // identitiesUploadedTimestamp.
            syncIfNeeded()
        }
    }

    /**
     * Runs in the caller's coroutine and records a change only when there is no active session.
     * Unlike the other callbacks, it does not start syncIfNeeded itself.
     */
    override suspend fun onConsentsChanged() {
        if (!coreCallback.hasActiveSession()) {
            configurationMutex.withLock {
                val configurationDao = repositoryInjector.databaseProvider.database.getSessionDao()
                val requestConfiguration = loadConfiguration()
                requestConfiguration.consentsChangedTimestamp = System.currentTimeMillis()
                configurationDao.saveRequestConfiguration(requestConfiguration)
            }
        }
    }

    override fun onPushConfigurationChanged() {
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO + kotlinx.coroutines.NonCancellable).launch {
            configurationMutex.withLock {
                val requestConfiguration = loadConfiguration()
                requestConfiguration.pushConfigurationChangedTimestamp = System.currentTimeMillis()
                repositoryInjector.databaseProvider.database.getSessionDao().saveRequestConfiguration(requestConfiguration)
            }

            // Here a newer push timestamp leads to updateApp only if the device also counts as
            // initialized in syncIfNeeded.
            syncIfNeeded()
        }
    }

    /**
     * launch a initApp request
     */
    fun initApp(referrer: Referrer?) {
        // The callable builds the InitAppRequest off the main thread, using the stored device, app
        // and preference data and the optional referrer.
        val initAppCallable = InitAppCallable(
            settings, repositoryInjector.storage, repositoryInjector.appInfo,
            repositoryInjector.preferences, repositoryInjector.dalreraServicesCoreCallback, referrer
        )

        val futureTask = object : FutureTask<InitAppRequest>(initAppCallable) {
            // done() runs however the callable ends. If it threw or was cancelled, get() throws
            // here and the catch below logs the error, so no InitAppTask starts. syncIfNeeded
            // still runs either way.
            override fun done() {
                try {
                    val task = InitAppTask(
                        settings.context, provideRetrofit(), repositoryInjector.databaseProvider,
                        repositoryInjector.pushRepository, repositoryInjector.wsRepository,
                        securityToken, liveData, get()!!
                    )
                    settings.appExecutors.getNetworkIO().execute(task)
                } catch (t: Exception) {
                    logger.error("initApp request could not be started", t)
                }
                syncIfNeeded()
            }
        }

        // The request is built on the disk executor, and only done() moves the work over to the
        // network executor.
        settings.appExecutors.getDiskIO().execute(futureTask)
    }

    /**
     * Uploads the pending realtime tags
     */
    suspend fun sendRealtimeReport(): DataResult<Unit> {
        // The count read with argument 2000 is reported as the "overload" value in an explicit
        // event whenever it is above zero. That event is built so that it does not itself start
        // another tag upload.
        val overloadCount = repositoryInjector.databaseProvider.database.getCustomDataDao()
            .getSessionCount(2000)
        if (overloadCount > 0) {
            val reportListener = CoreSettingsProvider.getSettings()
            reportListener.onEvent(
                Event.newBuilder()
                    .type(settings.context.getString(StringResources.realtimeEventType))
                    .key(settings.context.getString(StringResources.realtimeOverloadKey))
                    .setTriggerRealtimeTagsUpload(false)
                    .addToKvStore(
                        "overload", overloadCount.toString()
                    )
                    .setExplicitReport(true)
                    .build()
            )
        }
        repositoryInjector.databaseProvider.database.getCustomDataDao()
            .getSessionById(2000)
        val realtimeTags = repositoryInjector.databaseProvider.database.getCustomDataDao()
            .getRealtimeTags(100)
        // An empty queue returns before any network call and saves no WsResult, so it does not
        // restart the throttle window.
        if (realtimeTags.isEmpty()) {
            return DataResult.Success(Unit)
        }

        // When the remote setting is off, or reporting is not allowed, the loaded tags go to
        // deleteRealtimeTags and the call reports success without uploading.
        if (!repositoryInjector.wsRepository.getBooleanSetting("enableSunTagReport", true)) {
            deleteRealtimeTags(realtimeTags)
            return DataResult.Success(Unit)
        }

        if (!coreCallback.isReportingAllowed()) {
            deleteRealtimeTags(realtimeTags)
            return DataResult.Success(Unit)
        }

        // A throttled call returns BurstError before it touches the tags, so they stay queued for
        // a later call.
        checkThrottle()?.let { return DataResult.Failure(it) }

        val apiClient = getApiClient()
        // Tags with both type and key empty are dropped from the payload. So are tags whose parsed
        // timestamp is positive and at least 2592000000 ms (30 days) old; for example, a tag from
        // 31 days ago is left out. A timestamp that does not parse, giving 0 or less, keeps the
        // tag. Tags left out of the payload are still in realtimeTags, so the outcome below
        // deletes or keeps them along with the rest.
        val tags = realtimeTags
            .mapNotNull { tag ->
                tag.takeIf { !it.type.isNullOrEmpty() || !it.key.isNullOrEmpty() }
                    ?.takeUnless {
                        val epochMillis = DateUtils.parseIsoUtc(it.ts)
                        epochMillis > 0 &&
                                System.currentTimeMillis() - epochMillis >= 2592000000L
                    }
                    ?.let { filtered ->
                        RTTags(
                            filtered.ts ?: DateUtils.formatIsoUtc(System.currentTimeMillis()),
                            filtered.sessionId.orEmpty(),
                            filtered.sessionType,
                            filtered.type?.takeIf { it.isNotEmpty() }?.stripDiacritics() ?: "unknownTypeInternal",
                            filtered.key?.stripDiacritics(),
                            filtered.value?.stripDiacritics(),
                            filtered.identity,
                            filtered.line,
                            filtered.order,
                            filtered.durationInMs,
                            filtered.kvStore,
                            filtered.osVersionName,
                            filtered.appVersionName,
                            filtered.network
                        )
                    }
            }

        // The upload is sent even when filtering left nothing, in which case it carries an empty
        // list.
        val response = apiClient.reportTags(RTTagsWsModel(tags))

        // A result is saved for every upload attempt, successful or not. checkThrottle reads the
        // latest one, so every attempt starts a new throttle window.
        val wsResult = WsResult()
        wsResult.isSuccessful = response is DataResult.Success
        wsResult.service = WsResultId.REALTIME_REPORT_USAGE
        repositoryInjector.databaseProvider.database.getSessionDao().saveResult(wsResult)

        when (response) {
            is DataResult.Success -> {
                deleteRealtimeTags(realtimeTags)
                return DataResult.Success(Unit)
            }

            is DataResult.Failure -> {
                val error = response.error as DataError<*>
                var keepTags = false

                // Only connection-level failures keep the tags. A socket timeout counts as one
                // only when its message says "failed to connect to" or "SSL handshake timed out".
                // Any other failure, such as an HTTP error, drops them.
                when (error.exception) {
                    is SocketTimeoutException -> {
                        // Connection failures keep the tags for a later upload
                        Log.w(
                            "TEST",
                            "fetchRealtimeReportUsage NetworkError SocketTimeoutException=${error.exception}"
                        )
                        if (error.exception?.message?.contains("failed to connect to") == true ||
                            error.exception?.message?.contains("SSL handshake timed out") == true
                        ) {
                            keepTags = true
                        }
                    }

                    is UnknownHostException,
                    is SSLHandshakeException,
                    is ConnectException,
                    is NoRouteToHostException -> {
                        Log.w(
                            "TEST",
                            "fetchRealtimeReportUsage NetworkError - exception=${error.exception} -> keep tags"
                        )
                        keepTags = true
                    }
                }

                if (!keepTags) {
                    deleteRealtimeTags(realtimeTags)
                }
                // The error event carries the number of loaded tags and the first tag's type
                // followed by its key, for example "click home". Like the overload event, it does
                // not start another upload.
                val reportListener = CoreSettingsProvider.getSettings()
                reportListener.onEvent(
                    Event.newBuilder()
                        .type(settings.context.getString(StringResources.realtimeEventType))
                        .key(settings.context.getString(StringResources.realtimeReportErrorKey))
                        .setTriggerRealtimeTagsUpload(false)
                        .addToKvStore("count", realtimeTags.size.toString())
                        .addToKvStore(
                            "first",
                            realtimeTags.firstOrNull()?.let { first ->
                                "${first.type} ${first.key?.takeIf { it.isNotEmpty() }.orEmpty()}"
                            }
                        )
                        .setExplicitReport(true)
                        .build()
                )

                return DataResult.Failure(response.error)
            }
        }
    }

    private suspend fun deleteRealtimeTags(list: List<RealtimeTag>) {
        repositoryInjector.databaseProvider.database.getCustomDataDao().insertRealtimeTags(list)
    }

    /**
     * Request to update the application with the latest modifications
     */
    fun updateApp() {
        // Reads the stored configuration without the mutex. A push change counts as pending while
        // its changed time is newer than its uploaded time, and that flag goes into both the
        // request and the task.
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO + kotlinx.coroutines.NonCancellable).launch {
            val requestConfig = loadConfiguration()
            val pushConfigurationChanged =
                requestConfig.pushConfigurationChangedTimestamp > requestConfig.pushConfigurationUploadedTimestamp

            // The same timestamp is given to the request builder and to UpdateAppTask, so both use
            // one reference time.
            val now = System.currentTimeMillis()

            val appRequest = app.init.AppRequestFactory.buildRequest(
                settings.context,
                repositoryInjector.databaseProvider,
                repositoryInjector.storage,
                repositoryInjector.stateHolder,
                repositoryInjector.appInfo,
                repositoryInjector.preferences,
                pushConfigurationChanged,
                coreCallback,
                now
            )

            // Throwable is caught here, which covers both building Retrofit and the executor
            // refusing the task; either way the failure is only logged.
            try {
                val task = UpdateAppTask(
                    settings.context, provideRetrofit(), repositoryInjector.databaseProvider, securityToken,
                    appRequest, now, pushConfigurationChanged
                )
                settings.appExecutors.getNetworkIO().execute(task)
            } catch (t: Throwable) {
                logger.error("updateApp request could not be started", t)
            }
        }
    }

    suspend fun countRealtimeTags(): Int {
        return repositoryInjector.databaseProvider.database.getCustomDataDao().deleteSessions()
    }

    /**
     * The config value is in seconds and is turned into milliseconds, with a floor of 5000. For
     * example, "2" gives 2000, raised to 5000, while "10" gives 10000. A missing value, or one
     * that does not parse as a number (which throws here), also gives 5000.
     */
    fun getRealtimeThrottleMs(): Long {
        return try {
            val throttleSeconds = repositoryInjector.wsRepository.getConfigValue(
                "enableRealtimeReportThrottleInSeconds", null
            )?.toLong() ?: return 5000L
            max(
                throttleSeconds * 1000,
                5000L
            )
        } catch (ignored: Exception) {
            5000L
        }
    }

    fun getLiveData(): LiveData<CheckTimeData?> {
        return liveData
    }

    /**
     * Verify if the application needs to be synced.
     */
    fun syncIfNeeded() {
        // Unlike the callbacks, this scope has no NonCancellable. updateApp starts its own scope.
        CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            val requestConfig = loadConfiguration()
            // True when the stored device id differs from the current one, for example on first
            // use or after the id changes.
            val prevAndroidDevice = requestConfig.lastDeviceId != DeviceInfo2.getDeviceId(
                settings.context
            )
            val identitiesChanged =
                requestConfig.identitiesChangedTimestamp > requestConfig.identitiesUploadedTimestamp
            val pushConfigurationChanged =
                requestConfig.pushConfigurationChangedTimestamp > requestConfig.pushConfigurationUploadedTimestamp
            // Consent changes are compared against identitiesUploadedTimestamp, the same mark used
            // for identity changes.
            val consentsChanged =
                requestConfig.consentsChangedTimestamp > requestConfig.identitiesUploadedTimestamp
            val hasActiveSession = coreCallback.hasActiveSession()
            // With an active session this is always true. Without one, it is true if
            // registerDevice() returns true or the stored identity list is empty.
            val hasIdentities = if (hasActiveSession) {
                true
            } else {
                coreCallback.registerDevice() || repositoryInjector.stateHolder.getIdentities().isEmpty()
            }
            // True when registerDevice() is true. Otherwise it needs an active session and at
            // least one stored identity.
            val isInitialized = if (coreCallback.registerDevice()) {
                true
            } else {
                if (coreCallback.hasActiveSession()) {
                    !repositoryInjector.stateHolder.getIdentities().isEmpty()
                } else {
                    false
                }
            }

            // A consent change alone is enough to call updateApp. An identity change also needs
            // hasIdentities. A device-id or push change also needs isInitialized. For example,
            // with no session and registerDevice() false, a push change alone starts no update.
            if (consentsChanged || (identitiesChanged && hasIdentities) || ((prevAndroidDevice || pushConfigurationChanged) && isInitialized)) {
                updateApp()
            }
        }
    }

    fun resetLiveData() {
        liveData.postValue(null)
    }

    private fun createApiClient(): SunRepository {
        return SunRepository(settings, SyncDependencies(this))
    }

    private fun createRetrofit(): Retrofit {
        // Gson reads and writes only fields marked with @Expose. The bundle adapter factory adds
        // handling for bundle-typed values.
        val gsonBuilder = GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapterFactory(
            com.dalrera.android.services.core.database.BundleTypeAdapterFactory()
        )
        val builder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
        // The base URL follows sunConf: Prod and any unmatched config use index 0, Qlf uses index
        // 1, and Other uses its own url.
        return builder
            .baseUrl(
                when (val conf = settings.sunConf) {
                    is SunConf.Prod -> CoreHiddenValues.url(settings.context, "B2BConfig", 0)
                    is SunConf.Qlf -> CoreHiddenValues.url(settings.context, "B2BConfig", 1)
                    is SunConf.Other -> conf.url
                    else -> CoreHiddenValues.url(settings.context, "B2BConfig", 0)
                }
            )
            .client(
                repositoryInjector.dalreraServicesCoreCallback.getDispatcher()?.newBuilder()?.build()
                    ?: OkHttpClient.Builder().build()
            )
            .build()
    }

    private fun provideRetrofit(): Retrofit {
        return retrofitLazy.value
    }

    private fun getApiClient(): SunRepository {
        return apiClientLazy.value
    }

    /**
     * When nothing is stored yet, a fresh default RequestConfiguration is returned. It is only
     * saved when a caller saves it.
     */
    private fun loadConfiguration(): RequestConfiguration {
        val configurationDao = repositoryInjector.databaseProvider.database.getSessionDao()
        return configurationDao.requestConfiguration ?: RequestConfiguration()
    }

    /**
     * Returns BurstError when the last saved realtime result is 0 to throttleMs milliseconds old.
     * For example, with a 5000 ms throttle, 3000 ms returns the error and 6000 ms returns null. A
     * negative gap, when the clock has gone back, also returns null.
     */
    private fun checkThrottle(): DataError<*>? {
        val throttleMs: Long = getRealtimeThrottleMs()
        val lastResult =
            repositoryInjector.databaseProvider.database.getSessionDao().getLatestResult(WsResultId.REALTIME_REPORT_USAGE)

        return if (lastResult != null) {
            val diff = System.currentTimeMillis() - lastResult.localTs
            if (diff in 0..throttleMs) {
                DataError.AppError(SdkError.BurstError)
            } else {
                null
            }
        } else {
            null
        }
    }

    /**
     * Supplies the dependencies of the [SunRepository].
     */
    private class SyncDependencies(private val appSyncManager: AppSyncManager) : SunDependencies {
        /**
         * Hands SunRepository the label provider this manager was built with, through the nested
         * class's access to the outer instance's private fields.
         */
        override fun getSecurityToken(): LocalizedLabels {
            return appSyncManager.securityToken
        }

        override fun getApplicationInfo(): ApplicationInfo2 {
            return appSyncManager.repositoryInjector.appInfo
        }

        override fun getOsInfo(): OsInfo {
            return appSyncManager.repositoryInjector.osInfo
        }

        /**
         * Returns the injector's storage object as the device-info source for SunRepository.
         */
        override fun getDeviceInfo(): DeviceInfo {
            return appSyncManager.repositoryInjector.storage
        }

        override fun getServicesCoreCallback(): DalreraServicesCoreCallback {
            return appSyncManager.repositoryInjector.dalreraServicesCoreCallback
        }
    }
}
