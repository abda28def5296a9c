/*
 * Queues analytics events and session start/close signals through one channel, then stores each
 * event as a realtime tag inside a locally persisted session and schedules a background upload.
 * ReportListener callbacks (onEvent, onError, onResult) and the public session methods only stamp
 * the current time and send a SessionData message. A single consumer coroutine handles those
 * messages one at a time. For each event it checks the remote config filters, enriches the event,
 * and saves it in a database transaction, opening a new session when the current one has expired.
 * Uploads are serialised by a mutex and handed to WorkManager as unique work under one name, with
 * pendingActions recording uploads that were asked for while another upload was running.
 */
package com.dalrera.android.services.core.repository

import analytics.AnalyticsEvent
import analytics.ErrorEventHelper
import androidx.room.withTransaction
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import app.client.ClientConfig
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.database.SessionDao
import com.dalrera.android.services.core.internal.data.RealtimeTag
import com.dalrera.android.services.core.internal.data.Session
import com.dalrera.android.services.core.internal.data.db.CustomDataEntity
import com.dalrera.android.services.core.internal.data.db.CustomDataType
import com.dalrera.android.services.core.worker.EventUploadWorker
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.config2.ReportListener
import app.servicescore.ServicesCore
import app.servicescore.DalreraServicesCoreCallback
import app.tracking.SdkError
import util.date.DateUtils

class SunEventRepository(
    private val dalreraApplicationSettings: ClientConfig,
    private val dalreraServicesRepositoryInjector: ServicesRepositoryInjector,
    private val dalreraServicesCoreCallback: DalreraServicesCoreCallback
) :
    ReportListener {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(SunEventRepository::class.java)
    }

    /**
     * Held for the whole of uploadRealtime, so only one realtime report is sent at a time;
     * isLocked lets enrichEvent skip starting another upload while one is in progress.
     */
    private val mutex = Mutex()

    /**
     * Upload action names waiting to run; addUploadAction adds a name only once, and
     * uploadRealtime and scheduleUpload remove the realtime action once it is handled or enqueued.
     */
    private val pendingActions = mutableListOf<String>()

    // Channel for serializing session
    sealed class SessionData {
        data object CloseSessionData : SessionData()
        data class StartSessionData(val isForeground: Boolean, val timestamp: Long) : SessionData()
        data class EventData(val event: Event, val timestamp: Long) : SessionData()
    }

    /**
     * A rendezvous channel with no buffer: each send suspends until the consumer in init takes the
     * message, so a message is never processed while an earlier one is still being handled.
     */
    private val eventChannel = Channel<SessionData>()

    /**
     * A single-thread dispatcher used only to launch the sends, so the callers (onEvent,
     * reportSessionStart, closeSession) return at once and never wait for the database.
     */
    private val dispatcherScope = newSingleThreadContext("DatabaseDispatcher")

    init {
        // The one consumer of eventChannel, so startSession, processEvent and cleanupOldData never
        // overlap; NonCancellable keeps the loop running for the life of the object.
        CoroutineScope(Dispatchers.IO + NonCancellable).launch {
            eventChannel.consumeEach { data ->
                when (data) {
                    is SessionData.StartSessionData -> startSession(
                        isForeground = data.isForeground,
                        timestamp = data.timestamp
                    )
                    is SessionData.EventData -> processEvent(
                        event = data.event,
                        timestamp = data.timestamp
                    )
                    is SessionData.CloseSessionData -> cleanupOldData()
                }
            }
        }
    }

    private var tagCounter = AtomicInteger(0)

    private var pendingCounter = AtomicInteger(0)

    // -- ReportListener
    override fun onEvent(event: Event) {
        // Truncates type, key and value before queuing the event
        val type = event.type.take(100)
        // Key and type are cut to their first 100 characters, so a 150-character key keeps
        // characters 0 to 99.
        val key = event.key.take(100)
        // An empty value becomes null. Values of "polls_nps" events may keep 5000 characters,
        // while all other values are cut to 100.
        val value: String? = event.value?.takeIf { it.isNotEmpty() }
            ?.let { it.take(if (event.type == "polls_nps") 5000 else 100) }

        val formattedEvent = Event.createEvent(
            type,
            key,
            value,
            event.kvStore,
            event.anonymousKvStore,
            event.verboseKvStore,
            event.identity,
            event.line,
            event.order,
            event.durationInMs,
            event.isExplicitReport,
            event.triggerRealtimeTagsUpload,
            event.installReferrerInKv,
            event.prefixTypeWithGroupConfigurationStat,
            event.prefixKeyWithGroupConfigurationStat,
            event.prefixValueWithGroupConfigurationStat
        )

        // The time is taken here, before the send is queued, so session expiry and the 30-day age
        // check use the time the event was reported, not the time it is processed.
        val timestamp = System.currentTimeMillis()
        CoroutineScope(dispatcherScope + NonCancellable).launch {
            eventChannel.send(SessionData.EventData(formattedEvent, timestamp))
        }
    }

    /**
     * Turns every web-service report into an event: network-level exceptions become an error-type
     * event, and all other outcomes become a ws-type event keyed 1 on error or 0 on success.
     */
    override fun onError(report: AnalyticsEvent, dataError: DataError<*>?) {
        // A null dataError, as sent by onResult on success, falls through to the else branch.
        when (val exception = dataError?.exception) {
            is CancellationException -> {
                // ignore coroutine "cancellations"
            }
            is UnknownHostException,
            is SocketTimeoutException,
            is ConnectException,
            is NoRouteToHostException,
            -> {
                // The key is built from error code 1 and the exception, and the web-service type
                // goes into the value; a null result becomes an empty key.
                val errorKey = Event.Builder.formatValue(Event.Builder.formatError(1), exception)
                onEvent(
                    Event.newBuilder().typeError()
                        .key(
                            errorKey ?: ""
                        )
                        .value(
                            Event.Builder.formatWsType(report.wsType)
                        )
                        .kvStore(report.kvStore)
                        .anonymousKvStore(report.anonymousKvStore)
                        .verboseKvStore(report.verboseKvStore)
                        .addToKvStore(exception)
                        .setDurationInMs(report.durationInMs.toInt())
                        .build()
                )
            }
            else -> {
                val builder = Event.newBuilder()
                    .typeWs(report.wsType)
                    .kvStore(report.kvStore)
                    .anonymousKvStore(report.anonymousKvStore)
                    .verboseKvStore(report.verboseKvStore)
                    .setDurationInMs(report.durationInMs.toInt())

                if (dataError != null) {
                    // Adds basic error exception data to event
                    builder.keyWs(1)
                    // ErrorEventHelper adds further details about the error to the builder before
                    // it is built.
                    ErrorEventHelper.fromDataError(builder, dataError, report)
                } else {
                    builder.keyWs(0)
                }

                onEvent(builder.build())
            }
        }
    }

    /**
     * Both outcomes go through onError; a success passes a null error and so produces a ws event
     * keyed 0.
     */
    override fun onResult(report: AnalyticsEvent, dataResult: DataResult<*>) {
        when (dataResult) {
            is DataResult.Success<*> -> {
                onError(report, null)
            }
            is DataResult.Failure -> {
                onError(report, dataResult.error as DataError<*>)
            }
        }
    }

    fun addUploadAction(action: String) {
        if (!pendingActions.contains(action)) {
            pendingActions.add(action)
        }
    }

    fun isLocked(): Boolean {
        return mutex.isLocked
    }

    fun reportSessionStart(isForeground: Boolean) {
        val timestamp = System.currentTimeMillis()
        CoroutineScope(dispatcherScope + NonCancellable).launch {
            eventChannel.send(SessionData.StartSessionData(isForeground, timestamp))
        }
    }

    /**
     * Creates a new session row inside a transaction and returns it. It returns null if the
     * transaction throws, because the exception is caught and dropped.
     */
    suspend fun startSession(isForeground: Boolean, timestamp: Long): Session? {
        var sessionTemp: Session? = null
        try {
            val database = dalreraServicesRepositoryInjector.databaseProvider.database

            database.withTransaction {
                sessionTemp = ensureSession(database.getCustomDataDao(), isForeground, timestamp)
            }
        } catch (e: Exception) {
        }
        return sessionTemp
    }

    /**
     * Reads the last session and then always creates a new one with the given start time and type.
     */
    private suspend fun ensureSession(dao: SessionDao, isForeground: Boolean, timestamp: Long): Session? {
        dao.getLastSession()
        return createSession(timestamp, isForeground)
    }

    fun closeSession() {
        CoroutineScope(dispatcherScope + NonCancellable).launch {
            eventChannel.send(SessionData.CloseSessionData)
        }
    }

    /**
     * Runs when a CloseSessionData message is taken from the channel; it reads the last session
     * inside a transaction, and any exception is caught and dropped.
     */
    suspend fun cleanupOldData() {
        val database = dalreraServicesRepositoryInjector.databaseProvider.database
        try {
            database.withTransaction {
                database.getCustomDataDao().getLastSession()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * An event is stored only if tag reporting is on, the event is not in the ignore list, and,
     * for explicit reports, the event is in the enable list.
     */
    suspend fun processEvent(event: Event, timestamp: Long) {
        val shouldProcess = shouldProcessEvent(event)
        val sunEnabled = isSunTagReportEnabled()

        if (sunEnabled && shouldProcess && isExplicitlyEnabled(event)) {
            enrichEvent(event, timestamp)
        }
    }

    /**
     * Adds install-referrer data, stored custom data and group-stat prefixes to the event, then
     * saves it. Exceptions during enrichment or saving are caught and dropped, and the
     * realtime-upload trigger below still runs.
     */
    private suspend fun enrichEvent(event: Event, timestamp: Long) {
        // Events older than 30 days are dropped
        if (System.currentTimeMillis() - timestamp > 2592000000L) {
            return
        }

        var enrichedEvent = event

        try {
            // Add installation referral data
            if (enrichedEvent.installReferrerInKv) {
                // Referrer data is added only when isInstallReferrerEnabled() is true and getInstallReferrer()
                // returns non-null.
                if (dalreraServicesCoreCallback.isInstallReferrerEnabled()) {
                    val installRef = dalreraServicesCoreCallback.getInstallReferrer()
                    installRef?.let {
                        enrichedEvent.kvStore["install_ref_source"] = it.source
                        enrichedEvent.kvStore["install_ref_detail"] = it.detail.toString()
                    }
                }
            }

            // Add custom data
            val database = dalreraServicesRepositoryInjector.databaseProvider.database
            val eventDto = enrichedEvent

            // Custom data entries are written into kvStore, so an entry replaces any kvStore value
            // that has the same key.
            database.getConfigurationDao().getByType(CustomDataType.CUSTOM_DATA_STRING)
                .forEach {
                    eventDto.kvStore.addStringCustomData(entity = it)
                }
            database.getConfigurationDao().getByType(CustomDataType.CUSTOM_DATA_DOUBLE)
                .forEach {
                    eventDto.kvStore.addDoubleCustomData(entity = it)
                }

            // Add group config stat in event type/key/value
            if (enrichedEvent.prefixTypeWithGroupConfigurationStat ||
                enrichedEvent.prefixKeyWithGroupConfigurationStat ||
                enrichedEvent.prefixValueWithGroupConfigurationStat
            ) {
                // A null or empty group stat leaves the type, key and value unchanged. With a stat
                // of "B" and the type flag set, type "click" becomes "B_click".
                val groupStat = dalreraServicesRepositoryInjector.wsRepository.getGroupStatValue()?.let { if (it.isNotEmpty()) it else null }
                val type = if (enrichedEvent.prefixTypeWithGroupConfigurationStat) groupStat?.let { "${it}_${enrichedEvent.type}" } ?: enrichedEvent.type else enrichedEvent.type
                val key = if (enrichedEvent.prefixKeyWithGroupConfigurationStat) groupStat?.let { "${it}_${enrichedEvent.key}" } ?: enrichedEvent.key else enrichedEvent.key
                val value = if (enrichedEvent.prefixValueWithGroupConfigurationStat) groupStat?.let { "${it}_${enrichedEvent.value}" } ?: enrichedEvent.value else enrichedEvent.value
                val eventDto = enrichedEvent

                // A new Event is built because type, key and value are rebuilt here, while all
                // other fields are passed through unchanged.
                enrichedEvent = Event.createEvent(
                    type,
                    key,
                    value,
                    eventDto.kvStore,
                    eventDto.anonymousKvStore,
                    eventDto.verboseKvStore,
                    eventDto.identity,
                    eventDto.line,
                    eventDto.order,
                    eventDto.durationInMs,
                    eventDto.isExplicitReport,
                    eventDto.triggerRealtimeTagsUpload,
                    eventDto.installReferrerInKv,
                    eventDto.prefixTypeWithGroupConfigurationStat,
                    eventDto.prefixKeyWithGroupConfigurationStat,
                    eventDto.prefixValueWithGroupConfigurationStat
                )
            }

            // Save the event
            database.withTransaction {
                saveEvent(database.getCustomDataDao(), enrichedEvent, timestamp)
            }
        } catch (e: Exception) {
        }

        // Evaluated even when saving threw. The upload runs on its own IO coroutine so the channel
        // consumer is not held up, and it is skipped while another upload holds the mutex.
        if (enrichedEvent.triggerRealtimeTagsUpload) {
            CoroutineScope(Dispatchers.IO + NonCancellable).launch {
                if (!isLocked()) {
                    uploadRealtime()
                }
            }
        }
    }

    /**
     * Returns false when "sun_session_ignore_keys" holds a JSON string list that contains the
     * event's key or type. A missing config value or invalid JSON returns true. For example,
     * ["screen"] rejects an event of type "screen".
     */
    private fun shouldProcessEvent(event: Event): Boolean {
        val shouldIgnore = dalreraServicesRepositoryInjector.wsRepository.getConfigValue("sun_session_ignore_keys", null)?.let {
            try {
                val keysList = GsonBuilder().create().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                true != keysList?.contains(event.key) && true != keysList?.contains(event.type)
            } catch (ex: Exception) {
                true
            }
        } ?: true

        return shouldIgnore
    }

    /**
     * Non-explicit events always pass. Explicit events pass only if "sun_session_enable_types"
     * lists their type or key; a missing config value or invalid JSON rejects them.
     */
    private fun isExplicitlyEnabled(event: Event): Boolean {
        val shouldBeEnabled = if (!event.isExplicitReport) {
            true
        } else {
            dalreraServicesRepositoryInjector.wsRepository.getConfigValue("sun_session_enable_types", null)?.let {
                try {
                    val keysList = GsonBuilder().create().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                    true == keysList?.contains(event.type) || true == keysList?.contains(event.key)
                } catch (ex: Exception) {
                    false
                }
            } ?: false
        }
        return shouldBeEnabled
    }

    /**
     * True only when "sun_session_include_verbose_kv" is a JSON string list naming the event's key
     * or type; otherwise insertRealtimeTag records only a count of the verbose keys.
     */
    private fun isVerboseKvIncluded(event: Event): Boolean {
        return dalreraServicesRepositoryInjector.wsRepository.getConfigValue("sun_session_include_verbose_kv", null)?.let {
            try {
                val keysList = GsonBuilder().create().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                true == keysList?.contains(event.key) || true == keysList?.contains(event.type)
            } catch (ex: Exception) {
                false
            }
        } ?: false
    }

    /**
     * Runs inside the caller's transaction. It reuses the latest session unless that session has
     * expired; an expired session is replaced by a new one with the same foreground or background
     * type, and a new background session is created when there is none. It returns whether the
     * session had expired.
     */
    private suspend fun saveEvent(dao: SessionDao, event: Event, timestamp: Long): Boolean {

        // The value returned by deleteRealtimeTags is used as the latest session.
        val lastSession = dao.deleteRealtimeTags()

        var session: Session? = null
        val isExpired = isSessionExpired(lastSession, timestamp)

        if (lastSession != null) {
            if (isExpired) {
                val isForeground = "foreground" == lastSession.type
                // startSession opens its own withTransaction inside the caller's transaction; Room
                // joins it to the outer transaction.
                session = startSession(isForeground, timestamp)
            } else {
                session = lastSession
            }
        } else {
            session = createSession(timestamp, false)
        }

        session?.let {
            saveEventTag(dao, event, timestamp, it)
        }

        return isExpired
    }

    /**
     * A null session is never expired.
     */
    fun isSessionExpired(session: Session?, timestamp: Long): Boolean {
        session?.let {
            // A session that already holds 200 tags is expired whatever its age, which caps the
            // number of tags per session.
            if (it.rtTagsCount >= 200) {
                return true
            }

            // The second argument is the default passed to the config lookup: one hour for
            // foreground sessions and one day for background sessions.
            val maxTime = if ("foreground" == it.type) {
                dalreraServicesRepositoryInjector.wsRepository.getConfigValue("sun_session_max_time_fg_ms", "3600000")
            } else {
                dalreraServicesRepositoryInjector.wsRepository.getConfigValue("sun_session_max_time_bg_ms", "86400000")
            }

            if (maxTime != null) {
                try {
                    // A value that is not a number throws here; the exception is caught below and
                    // the session counts as not expired.
                    val maxTimeMs = maxTime.toLong()

                    session.tsInMillis?.let { startTimeStamp ->
                        val durationInMs = timestamp - startTimeStamp

                        // Strictly greater than: a foreground session started at 0 is still
                        // current for an event at 3,600,000 ms and expired for one at 3,600,001
                        // ms.
                        if (durationInMs > maxTimeMs) {
                            return true
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

        return false
    }

    private suspend fun isSunTagReportEnabled(): Boolean {
        var enabled = true
        withContext(Dispatchers.IO) {
            // Defaults to enabled when the setting is absent; isReportingAllowed() then has the final
            // say.
            val shouldEnableReport: Boolean = dalreraServicesRepositoryInjector.wsRepository.getBooleanSetting("enableSunTagReport", true)
            if (!shouldEnableReport) {
                enabled = false
                return@withContext
            }

            enabled = dalreraServicesCoreCallback.isReportingAllowed()
        }

        return enabled
    }

    /**
     * Inserts the new session row and stores the returned row id in dbId; insertRealtimeTag and
     * saveEventTag rely on dbId to link tags to the session.
     */
    private suspend fun createSession(timestamp: Long, isForeground: Boolean): Session {
        val currentSession = Session()
        currentSession.tsInMillis = timestamp
        currentSession.type = if (isForeground) "foreground" else "background"
        currentSession.application = dalreraServicesRepositoryInjector.appInfo.buildBasicInfo()

        val database = dalreraServicesRepositoryInjector.databaseProvider.database
        val dao = database.getCustomDataDao()
        val lastSessionId = dao.insertSession(currentSession)

        currentSession.dbId = lastSessionId
        return currentSession
    }

    private suspend fun insertRealtimeTag(dao: SessionDao, event: Event, timestamp: Long, session: Session) {
        val context = dalreraApplicationSettings.context
        val tag = RealtimeTag()
        // The session id combines the package name, the session start time and the row id, for
        // example "pkg-1000-5".
        tag.sessionId = "${context.packageName}-${session.tsInMillis}-${session.dbId}"
        tag.sessionType = session.type
        tag.ts = DateUtils.formatIsoUtc(timestamp)
        tag.type = event.type
        tag.key = event.key
        tag.value = event.value
        // Fields missing on the event fall back to matching kvStore entries.
        tag.identity = event.identity ?: event.kvStore["identity"]
        tag.line = event.line ?: event.kvStore["line"]
        tag.order = event.order ?: event.kvStore["order"]
        // When no duration is set on the event, the "rt_ms" anonymous entry is used, and -1 when
        // that is absent too.
        tag.durationInMs = event.durationInMs ?: event.anonymousKvStore["rt_ms"]?.toInt() ?: -1

        val totalMap: HashMap<String, String> = HashMap()

        // Later putAll calls overwrite earlier keys, so identified kvStore values take priority
        // over anonymous ones, and included verbose values take priority over both.
        totalMap.putAll(event.anonymousKvStore)

        // kvStore values are copied only for IDENTIFIED accounts; all other accounts send only the
        // anonymous and verbose data.
        if (dalreraServicesCoreCallback.getAccountType() == ServicesCore.AccountType.IDENTIFIED) {
            totalMap.putAll(event.kvStore)
        }

        if (isVerboseKvIncluded(event)) {
            totalMap.putAll(event.verboseKvStore)
        } else if (event.verboseKvStore.isNotEmpty()) {
            // Only the number of verbose keys is sent; three excluded verbose keys give
            // missingVerboseKeys = "3".
            totalMap["missingVerboseKeys"] = event.verboseKvStore.keys.size.toString()
        }

        tag.kvStore = totalMap
        tag.osVersionName = dalreraServicesRepositoryInjector.osInfo.createOs().versionName
        tag.appVersionName = dalreraServicesRepositoryInjector.appInfo.buildBasicInfo().versionName
        tag.network = dalreraServicesRepositoryInjector.preferences.createNetwork(true)
        dao.insertRealtimeTag(tag)
    }

    private suspend fun saveEventTag(dao: SessionDao, event: Event, timestamp: Long, session: Session) {
        insertRealtimeTag(dao, event, timestamp, session)
        // The count is computed from the session object in memory, so a session that already holds
        // 199 tags is stored with 200 and is expired on the next event.
        dao.updateSessionStatus(session.dbId, session.rtTagsCount + 1)
    }

    private fun MutableMap<String, String>.addStringCustomData(entity: CustomDataEntity) {
        this[entity.key] = entity.value
    }

    /**
     * Stores the value in the same way as addStringCustomData; the entity value is written as a
     * string either way.
     */
    private fun MutableMap<String, String>.addDoubleCustomData(entity: CustomDataEntity) {
        this[entity.key] = entity.value
    }

    // -- Upload

    suspend fun uploadRealtime(action: String? = null) {
        // Dispatching to IO keeps the network send off the caller's thread, and the mutex lets
        // only one send run at a time.
        withContext(Dispatchers.IO) {
            mutex.withLock {
                // The pending request is cleared before sending, so a request added while the send
                // runs is seen by checkUploadAction afterwards.
                pendingActions.remove("com.dalrera.android.services.core.upload.realtime")
                val result = dalreraServicesRepositoryInjector.sessionManager.sendRealtimeReport()

                when (result) {
                    is DataResult.Success -> {
                        // Tags still left after a successful send cause a follow-up upload to be
                        // scheduled.
                        if (dalreraServicesRepositoryInjector.sessionManager.countRealtimeTags() > 0) {
                            scheduleUpload(action == "com.dalrera.android.services.core.upload.realtime")
                        }
                    }
                    is DataResult.Failure -> {
                        result.error?.let {
                            // Only a BurstError reschedules; any other failure leaves the tags in
                            // place until the next trigger.
                            if (it is DataError.AppError<*> && it.appError is SdkError.BurstError) {
                                scheduleUpload(action == "com.dalrera.android.services.core.upload.realtime")
                            }
                        }
                    }
                }

                // Still inside the lock, so a request added while the send was running schedules
                // exactly one more run.
                checkUploadAction(action)
            }
        }
    }

    /**
     * Schedules an upload if the realtime action was added, through addUploadAction, after
     * uploadRealtime had removed it.
     */
    private fun checkUploadAction(action: String?) {
        if (pendingActions.contains("com.dalrera.android.services.core.upload.realtime")) {
            scheduleUpload(action == "com.dalrera.android.services.core.upload.realtime")
        }
    }

    /**
     * With REPLACE, an already-queued upload is cancelled and replaced. With KEEP, the new request
     * is dropped while one is still queued. Only calls made with the realtime action name pass
     * true.
     */
    fun scheduleUpload(overwrite: Boolean) {
        val overWritePolicy = if (overwrite) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP

        val uploadDelay = dalreraServicesRepositoryInjector.sessionManager.getRealtimeThrottleMs()
        // The action is removed before the work is enqueued, since the queued worker now stands
        // for this request.
        pendingActions.remove("com.dalrera.android.services.core.upload.realtime")
        // Unique work under one name means at most one realtime upload is queued at a time, and it
        // starts after the throttle delay from sessionManager.
        WorkManager.getInstance(dalreraApplicationSettings.context)
            .enqueueUniqueWork(
                "com.dalrera.android.services.core.upload.realtime",
                overWritePolicy,
                EventUploadWorker.createRequest("com.dalrera.android.services.core.upload.realtime", uploadDelay)
            )
    }
}
