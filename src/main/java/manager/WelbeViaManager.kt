/*
 * Decides which in-app messages to show on each screen and records what the user does with them. A
 * per-activity initialize call loads the active message list into `state`. A screen request then
 * sends a screen event, with the parameters those messages ask for, and returns the messages the
 * server picks. `activityCount` and `state` are shared between `onNewActivity`, `syncMessages` and
 * the handler, and `mutex` guards the count update and the sync. Impressions and close actions go
 * to the local database, and popups and in-app votes also reserve, lock and release the
 * `InAppMsgLockGroup` lock.
 */
package manager

import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.LockStatus
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import com.dalrera.android.services.welbevia.database.WelbeViaDatabase
import app.util4.getPackageInfoCompat
import app.welbevia.data.WelbeViaDataServiceCallback
import app.welbevia.data.WelbeViaDataServiceConfig
import contract.InAppMsgContract
import app.welbevia.model.PrivacyNotice
import lock.InAppMsgLockGroup
import inapp.messages.ActiveMessages
import inapp.messages.ButtonAction
import inapp.messages.ButtonAction.CloseAction
import inapp.messages.ButtonAction.CloseForeverAction
import inapp.messages.InAppMessage
import inapp.messages.NotificationAuthorizationStatus
import inapp.messages.RemoteStatusData
import inapp.messages.TriggerType
import lock.LockManager
import org.slf4j.LoggerFactory
import app.welbevia.WelbeViaManager as InAppMsgWsClient
import app.config2.ConfigurationRepository
import app.client.ClientConfig
import app.client.ServiceLocator.getService as preferenceStore
import util.InAppVoteHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Coordinates fetching, caching, and dispatching of in-app messages.
 */
class WelbeViaManager(
    private val dalreraApplicationSettings: ClientConfig,
    private val config: WelbeViaDataServiceConfig,
    private val callback: WelbeViaDataServiceCallback
) : InAppMsgContract {

    companion object {
        private val LOG = LoggerFactory.getLogger(WelbeViaManager::class.java)
    }

    /**
     * Built lazily, so creating the manager touches no context, database or repository until the
     * first call that needs one.
     */
    private val eventManager: InAppMsgWsClient by lazy { createEventManager() }
    private val database: WelbeViaDatabase by lazy { createDatabase() }
    private val lockRepository: LockManager by lazy { createLockRepository() }
    /**
     * Serializes `syncMessages`, the count update in `onNewActivity` and the clearing in `reset`;
     * it is not reentrant, so none of these may call another while holding it.
     */
    private val mutex = Mutex()
    /**
     * Number of activities seen, persisted under "activity_count"; it is sent with each request
     * and stored as `version` on impressions.
     */
    private var activityCount = 0
    /**
     * Result of the last initialize, tagged with the count it was built for; null forces the next
     * sync to contact the server.
     */
    private var state: ActiveMessages? = null
    /**
     * Coroutine started by the latest `onNewActivity`; it is cancelled when another activity
     * starts or on `reset`.
     */
    private var activityJob: Job? = null

    private fun createDatabase() = WelbeViaDatabase.getInstance(dalreraApplicationSettings.context)

    private fun createEventManager() = InAppMsgWsClient(dalreraApplicationSettings.sunConf, callback)

    private fun createLockRepository() = ServicesRepositoryInjector.getInstance().eventSource

    private suspend fun isInAppEnabled(): Boolean = withContext(Dispatchers.IO) {
        val enabled = checkInAppEnabled()
        enabled
    }

    /**
     * Consent is required first. The config value must be exactly "true" or "false"; a missing
     * value or any other text, such as "TRUE", yields null and counts as enabled.
     */
    private suspend fun checkInAppEnabled(): Boolean {
        if (!callback.isConsentGiven()) return false
        return callback.getConfigurationRepository().getConfigValue("welbevia_enabled", null)?.toBooleanStrictOrNull() ?: true
    }

    private fun isNotBlocked(screen: String): Boolean =
        screen !in config.blockedList()

    /**
     * NonCancellable lets a sync started from a cancelled `activityJob` finish, so saving the id
     * and line and setting `state` are not cut off halfway.
     */
    private suspend fun syncMessages() = withContext(Dispatchers.IO + NonCancellable) {
        mutex.withLock {
            // When disabled, an empty list is recorded for the current count and no request is
            // made.
            if (!isInAppEnabled()) {
                state = ActiveMessages(
                    activityCount = activityCount,
                    messageFromInitialize = emptyList()
                )
                return@withLock
            }

            // `sessionId` and `lineId` are the values saved at the last sync; `storedId` and
            // `storedLine` are the current ones from the callback.
            val sessionId = preferenceStore(dalreraApplicationSettings.context)
                .getString("services.in_app_msg", "id", null)
            val lineId = preferenceStore(dalreraApplicationSettings.context)
                .getString("services.in_app_msg", "line", null)
            val storedId = callback.getCustomData()?.toString()
            val storedLine = callback.getTriggerValue("line")
            val currentState = state

            // The server call is skipped only when `state` exists, was built for this activity
            // count, and both id and line are unchanged; a second screen in the same activity
            // returns here.
            if (currentState != null && currentState.activityCount == activityCount &&
                sessionId == storedId && lineId == storedLine
            ) return@withLock

            // Snapshot of the count that keys the new state.
            val currentActivityCount = activityCount
            val repository = preferenceStore(dalreraApplicationSettings.context)
            // The id and line are saved before the request, so they count as synced even if
            // initialize fails.
            repository.putString("services.in_app_msg", "id", storedId)
            repository.putString("services.in_app_msg", "line", storedLine)

            // Locally stored message rows are sent along with the request.
            val response = eventManager.initialize(
                storedId, storedLine, activityCount, loadStoredMessages()
            )
            val newState: ActiveMessages
            if (response is DataResult.Success) {
                val payload = response.result.messages
                // Expired ids are deleted from the database only when the server sends a non-empty
                // list.
                payload?.expired?.takeIf { it.isNotEmpty() }?.let { ids ->
                    database.inAppMessageDao().deleteByIds(ids)
                }

                newState = ActiveMessages(
                    activityCount = currentActivityCount,
                    messageFromInitialize = parseActiveMessages(
                        payload?.active,
                        callback.getReportListener(),
                        "data_${eventManager.baseUrl}_iam_initialize_v1"
                    )
                )

                // Reports how many active messages arrived versus how many parsed; the value reads
                // "null" when the payload has no active list.
                callback.getReportListener().onEvent(
                    Event.newBuilder()
                        .type("data_${eventManager.baseUrl}_iam_initialize_v1")
                        .key("active")
                        .value("${payload?.active?.size}")
                        .addToKvStore("parsed", "${newState.messageFromInitialize.size}")
                        .setExplicitReport(true)
                        .build()
                )
            } else {
                // On failure an empty list is still stored under this count, so later calls in the
                // same activity skip the server unless the id or line changes.
                newState = ActiveMessages(
                    activityCount = currentActivityCount,
                    messageFromInitialize = emptyList()
                )
            }
            state = newState
        }
    }

    private suspend fun loadStoredMessages() =
        database.inAppMessageDao().getAll()

    override suspend fun getMessagesForScreen(screen: String, force: Boolean): List<InAppMessage> =
        withContext(Dispatchers.IO) { OnEventHandler(force, this@WelbeViaManager, screen)() }

    /**
     * Acts only when the group's `userId` equals `InAppMsgLockGroup.ID`: a reserved lock is freed,
     * a held lock is finished, and any other status is left alone.
     */
    override fun releaseLocks() {
        val status = lockRepository.getGroupStatus(InAppMsgLockGroup.ID)
        if (status.userId != null && status.userId == InAppMsgLockGroup.ID) {
            when (status.status) {
                LockStatus.RESERVED -> lockRepository.free2(InAppMsgLockGroup.ID, InAppMsgLockGroup.ID)
                LockStatus.LOCKED -> lockRepository.done2(InAppMsgLockGroup.ID, InAppMsgLockGroup.ID)
                else -> Unit
            }
        }
    }

    /**
     * Only popups and in-app votes take the lock; banners display without reserving it.
     */
    override suspend fun onMessageWillDisplay(type: RemoteStatusData, message: InAppMessage) {
        if (type == RemoteStatusData.POPUP || type == RemoteStatusData.IN_APP_VOTE) {
            lockRepository.reserve2(InAppMsgLockGroup.ID, InAppMsgLockGroup.ID)
        }
    }

    override suspend fun getDisplayDelay(type: RemoteStatusData): Long =
        withContext(Dispatchers.IO) { DelayLoader(type, this@WelbeViaManager)() }

    /**
     * Order matters: locks are released and `state` is dropped first, so no stale list is reused,
     * then the previous job is cancelled.
     */
    override fun onNewActivity() {
        releaseLocks()
        state = null
        activityJob?.cancel()
        activityJob = CoroutineScope(Dispatchers.IO).launch {
            mutex.withLock {
                // Reads the persisted count and adds one, e.g. a stored 4 becomes 5 and is written
                // back.
                activityCount = preferenceStore(dalreraApplicationSettings.context)
                    .getInt("services.in_app_msg", "activity_count", 0)
                activityCount += 1
                preferenceStore(dalreraApplicationSettings.context)
                    .putInt("services.in_app_msg", "activity_count", activityCount)
            }
            // Called after the lock block ends, because `syncMessages` takes the same mutex
            // itself.
            syncMessages()
        }
    }

    override suspend fun onMessageDisplayed(type: RemoteStatusData, message: InAppMessage) = recordImpression(message)

    /**
     * The database update runs for every message type; only popups and votes then lock the group,
     * and only votes also store the proposal time.
     */
    override suspend fun onMessageAction(type: RemoteStatusData, id: String, action: ButtonAction) {
        when (action) {
            is CloseAction -> hideMessage(id)
            is CloseForeverAction -> expireMessage(id)
            else -> Unit
        }
        if (type != RemoteStatusData.POPUP && type != RemoteStatusData.IN_APP_VOTE) return

        lockRepository.lock2(InAppMsgLockGroup.ID, InAppMsgLockGroup.ID)
        if (type != RemoteStatusData.IN_APP_VOTE) return

        val now = System.currentTimeMillis()
        InAppVoteHelper.setLastProposalDate(dalreraApplicationSettings.context, now)
    }

    private suspend fun hideMessage(id: String) {
        database.inAppMessageDao().setClosedByUser(id)
    }

    private suspend fun expireMessage(id: String) {
        database.inAppMessageDao().setClosedForever(id)
    }

    /**
     * The app version name falls back to "unknown" when the package is not found or the name is
     * null or empty.
     */
    private suspend fun recordImpression(message: InAppMessage) {
        val version = try {
            dalreraApplicationSettings.context.packageManager.getPackageInfoCompat(
                dalreraApplicationSettings.context.packageName,
                0
            ).versionName
        } catch (ignore: PackageManager.NameNotFoundException) {
            "unknown"
        }

        val dao = database.inAppMessageDao()
        val existing = dao.getById(message.id)
        // The count is the previous row's count plus one, or 1 when no row exists; e.g. an
        // existing count of 2 is saved as 3.
        dao.insert(
            PrivacyNotice(
                id = message.id,
                dismissed = false,
                timestamp = System.currentTimeMillis(),
                version = activityCount,
                displayedAtVersion = (version ?: "unknown").ifEmpty { "unknown" },
                count = (existing?.count ?: 0) + 1
            )
        )
    }

    /**
     * In-memory fields are cleared at once; the preference namespace and all message rows are
     * cleared later on IO under the mutex.
     */
    override fun reset() {
        state = null
        activityJob?.cancel()
        activityCount = 0
        // This job is not stored in `activityJob`, so a following `onNewActivity` does not cancel
        // it.
        CoroutineScope(Dispatchers.IO).launch {
            mutex.withLock {
                activityCount = 0
                preferenceStore(dalreraApplicationSettings.context).clear(
                    "services.in_app_msg",
                    true
                )
                database.inAppMessageDao().deleteAll()
            }
        }
    }

    private class DelayLoader(
        private val messageType: RemoteStatusData,
        private val manager: WelbeViaManager
    ) {
        /**
         * Banner and popup delays come from config in milliseconds; a missing or non-numeric
         * value, and every other type, gives 0.
         */
        operator fun invoke(): Long = when (messageType) {
            RemoteStatusData.BANNER -> manager.callback.getConfigurationRepository().getConfigValue(
                "welbevia_delay_banner_ms", null
            )?.toLongOrNull() ?: 0L

            RemoteStatusData.POPUP -> manager.callback.getConfigurationRepository().getConfigValue(
                "welbevia_delay_popup_ms", null
            )?.toLongOrNull() ?: 0L

            else -> 0L
        }
    }

    private class OnEventHandler(
        private val force: Boolean,
        private val manager: WelbeViaManager,
        private val screen: String
    ) {
        /**
         * Returns an empty list at each early exit and on a failed event call.
         */
        suspend operator fun invoke(): List<InAppMessage> {
            var messages: List<InAppMessage> = emptyList()
            // Blocked screens and disabled messaging return before any sync or request.
            if (!manager.isNotBlocked(screen)) return messages
            if (!manager.isInAppEnabled()) return messages
            manager.syncMessages()

            // Ids of messages whose screen trigger lists this screen; they only decide whether an
            // event is worth sending.
            val screenMessages = manager.state?.messageFromInitialize
                ?.mapNotNull { message ->
                    if (message.eventsMap[TriggerType.SCREEN.value]?.any { it == screen } == true) message.id else null
                }
                ?.distinct() ?: emptyList()
            if (screenMessages.isEmpty()) return messages

            // Parameter names wanted by those same messages, merged and deduplicated.
            val parameterKeys = manager.state?.messageFromInitialize
                ?.mapNotNull { message ->
                    if (message.eventsMap[TriggerType.SCREEN.value]?.any { it == screen } == true) message.parameters else null
                }
                ?.flatten()
                ?.distinct() ?: emptyList()

            // Three keys are computed on the device; any other key is read from the callback, and
            // keys with no value are dropped.
            val parameters = parameterKeys.toSet().map { key ->
                when (key) {
                    "notif_authorization_status" -> "notif_authorization_status" to
                        if (NotificationManagerCompat.from(manager.dalreraApplicationSettings.context)
                                .areNotificationsEnabled()
                        ) NotificationAuthorizationStatus.AUTHORIZED.value
                        else NotificationAuthorizationStatus.DENIED.value

                    "in_app_vote_enabled" -> "in_app_vote_enabled" to
                        manager.callback.getConfigurationRepository().isVoteStoreEnabled().toString()

                    "no_time_conflict_with_last_proposal" -> {
                        val lastProposal = manager.callback.getConfigurationRepository().getStoreTimestamp()
                        val lastVote = manager.callback.getConfigurationRepository().getNpsTimestamp()
                        // A negative interval disables the check, so the result is "true".
                        val intervalDays = manager.callback.getConfigurationRepository().getVoteProtectionInDays()
                            .takeIf { it >= 0 }
                        val noConflict = if (intervalDays != null) {
                            // interval converted from days to milliseconds
                            val intervalMs = intervalDays * 86400000L
                            // A timestamp of 0 or less counts as never set. With 30 days
                            // (2,592,000,000 ms), a proposal 10 days ago is a conflict and gives
                            // "false".
                            !(lastProposal > 0L && System.currentTimeMillis() - lastProposal <= intervalMs ||
                                lastVote > 0L && System.currentTimeMillis() - lastVote <= intervalMs)
                        } else {
                            true
                        }
                        "no_time_conflict_with_last_proposal" to noConflict.toString()
                    }

                    else -> key to manager.callback.getTriggerValue(key)
                }
            }
                .filter { it.second != null }
                .associate { it.first to it.second!! }

            val storedMessages = manager.loadStoredMessages()
            val response = manager.eventManager.sendEvent(
                TriggerType.SCREEN,
                screen,
                manager.activityCount,
                storedMessages,
                parameters
            )

            if (response is DataResult.Success) {
                val model = response.result
                messages = parseOnEventMessages(
                    model,
                    manager.callback.getReportListener(),
                    "data_${manager.eventManager.baseUrl}_iam_on_event_v1"
                )
                // Reports how many messages the server returned and adds each sent parameter as a
                // verbose "param-<key>" entry.
                manager.callback.getReportListener().onEvent(
                    Event.newBuilder()
                        .type("data_${manager.eventManager.baseUrl}_iam_on_event_v1")
                        .key("received")
                        .value("${model.messages?.size}")
                        .apply {
                            parameters.forEach { (k, v) -> addVerboseToKvStore("param-$k", v) }
                        }
                        .setExplicitReport(true)
                        .build()
                )
                // Emits one report per returned message, keyed by that message's `keyEvent`.
                messages.forEach { message ->
                    manager.callback.getReportListener().onEvent(
                        Event.newBuilder()
                            .type("data_${manager.eventManager.baseUrl}_iam_on_event_v1")
                            .key(message.keyEvent)
                            .value(triggerValue(TriggerType.SCREEN, screen))
                            .setExplicitReport(true)
                            .build()
                    )
                }
            }
            return messages
        }
    }
}
