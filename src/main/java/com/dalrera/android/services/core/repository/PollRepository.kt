/*
 * Keeps the app's status and poll state (NPS vote and store-rating prompts) in step with a
 * database and a key-value store under the "services.core" namespace, and exposes that state as
 * LiveData. Each LiveData getter builds a new MediatorLiveData. The mediator waits for a non-null
 * database, then swaps that source for DAO LiveData, and does the heavier reads on the disk-IO
 * executor. Activity launches, poll triggers and poll callbacks write launch counters, timestamps
 * and votes, and the next rebuild of a Poll reads them back. Callbacks are also turned into Events
 * for the service center. Config values are looked up in the database first, then in the
 * constructor's defaultValues map, then in the caller's default.
 */
package com.dalrera.android.services.core.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.servicescore.DalreraServicesCoreCallback
import app.client.ClientConfig
import app.client.ServiceLocator
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.KvData
import com.dalrera.android.services.common.api.data.Poll
import com.dalrera.android.services.common.api.data.PollCallback
import com.dalrera.android.services.common.api.data.Status
import com.dalrera.android.services.common.api.data.StatusAction
import com.dalrera.android.services.core.database.SunDatabase
import com.dalrera.android.services.core.internal.data.Polls
import com.dalrera.android.services.core.internal.data.WsResultId
import com.dalrera.android.services.core.internal.data.db.StatusEntity
import app.config2.ConfigurationRepository
import config.PollConfigRepository
import app.crypto2.DeviceInfo2
import kotlinx.coroutines.runBlocking
import listener.ApplicationListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.json.JSONException
import org.json.JSONObject
import android.text.TextUtils

/**
 * Serves both configuration interfaces from one store. A null defaultValues means only the
 * caller's default applies when the database has no entry.
 */
class PollRepository(
    private val dalreraApplicationSettings: ClientConfig,
    private val dalreraServicesRepositoryInjector: ServicesRepositoryInjector,
    private val defaultValues: Map<String, String>?,
    private val dalreraServicesCoreCallback: DalreraServicesCoreCallback
) : ConfigurationRepository, PollConfigRepository {

    /**
     * Holds the latest launch total posted by onActivityLaunched. Every pollLiveData mediator adds
     * it as a source, so a launch refreshes the counts of a Poll that has already been posted. A
     * mediator that adds it later receives the last posted count once it becomes active.
     */
    private val launchCount: MediatorLiveData<Int> = MediatorLiveData()

    /**
     * True from onPollTriggered until the next onActivityLaunched, and reported by isPollPending.
     */
    private var pollPending: Boolean = false

    /**
     * Every new version of the app clears the status display count. A new major or minor version
     * also clears the launch count and the stored vote and proposal counts, so those counts only
     * cover the current version.
     */
    val statusListener: ApplicationListener = object : ApplicationListener {
        override fun onApplicationUpdated(updated: Boolean) {
            removeStatusDisplayCount()
            if (updated) removePollKeys()
        }
    }

    override val statusDatabaseLive: LiveData<*>
        get() = dalreraServicesRepositoryInjector.sessionManager.getLiveData()

    /**
     * Returns a new mediator on each access, so observers of separate calls do not share a value.
     * A null StatusEntity leaves the previous Status in place.
     */
    override val status: LiveData<Status>
        get() {
            val mediator = MediatorLiveData<Status>()
            val databaseLive = dalreraServicesRepositoryInjector.databaseProvider.getDatabaseLiveData()
            mediator.addSource(databaseLive) {
                // A null database is ignored and the mediator stays subscribed until a real
                // database arrives.
                if (it == null) return@addSource
                // The database source is detached before the status source is added, so a later
                // database emission cannot attach a second status source.
                mediator.removeSource(databaseLive)

                // Observe the current status
                val statusLive = it.getStatusDao().getStatusLive()
                mediator.addSource(statusLive) { statusEntity: StatusEntity? -> updateStatus(mediator, statusEntity) }
            }
            return mediator
        }

    /**
     * Uses the same two-stage subscription as status, but with two inner sources. Stored polls
     * trigger a full rebuild (or a default poll when none are stored), while launchCount only
     * refreshes the counters of the Poll already held.
     */
    override val pollLiveData: LiveData<Poll>
        get() {
            val mediator = MediatorLiveData<Poll>()

            val databaseLive = dalreraServicesRepositoryInjector.databaseProvider.getDatabaseLiveData()
            mediator.addSource(databaseLive) {
                if (it == null) return@addSource
                mediator.removeSource(databaseLive)

                // Observe polls
                val pollsLive = it.getStatusDao().getPollsLive()
                mediator.addSource(pollsLive) { polls: Polls? -> observePolls(polls, mediator, it) }
                mediator.addSource(launchCount) { count: Int? ->
                    onActivityCountChanged(mediator, count)
                }
            }

            return mediator
        }

    /**
     * Returns -1L until an NPS poll callback (pollType 0) has stored a proposal time. The body
     * never suspends, and the disk-IO callers wrap it in runBlocking.
     */
    override suspend fun getNpsTimestamp(): Long {
        return ServiceLocator.getService(dalreraApplicationSettings.context).getLong(
            "services.core",
            "poll.launchVoteNpsProposedTs",
            -1L
        )
    }

    /**
     * Returns -1L until a store poll callback (pollType 1 or 2) has stored a proposal time.
     */
    override suspend fun getStoreTimestamp(): Long {
        return ServiceLocator.getService(dalreraApplicationSettings.context).getLong(
            "services.core",
            "poll.launchVoteStoreProposedTs",
            -1L
        )
    }

    /**
     * The flag is set at once, but the display count is only incremented later on the disk-IO
     * thread, so it may not have changed yet when this returns.
     */
    override fun onPollTriggered() {
        pollPending = true
        // Increment the status display count in background
        dalreraApplicationSettings.appExecutors.getDiskIO().execute { this.incrementStatusCount() }
    }

    /**
     * Does nothing when there is no current status. Only the three listed actions are counted. For
     * example, a stored count of 2 becomes 3, which updateStatus then reports as the display
     * count.
     */
    private fun incrementStatusCount() {
        val statusEntity =
            dalreraServicesRepositoryInjector.databaseProvider.getDatabase().getStatusDao().getCurrent()
                ?: return

        if (statusEntity.action == StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED ||
            statusEntity.action == StatusAction.ACTION_NOT_COMPATIBLE ||
            statusEntity.action == StatusAction.ACTION_SHOULD_WORK
        ) {
            val previousValue = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
                "services.core",
                "status.display.count",
                0
            )
            logger.debug("incrementStatusCount previousValue=$previousValue")
            ServiceLocator.getService(dalreraApplicationSettings.context).putInt(
                "services.core",
                "status.display.count",
                previousValue + 1
            )
        }
    }

    /**
     * The work runs off the calling thread: counters are stored first, then the event is built and
     * sent.
     */
    override fun onPollCallback(pollCallback: PollCallback) {
        dalreraApplicationSettings.appExecutors.getDiskIO().execute { this.handlePollCallback(pollCallback) }
    }

    override fun isPollPending(): Boolean {
        return pollPending
    }

    /**
     * Parsing is strict and case-sensitive, so only "true" gives true. Any other stored text, or
     * no entry at all, gives false.
     */
    override suspend fun isVoteStoreEnabled(): Boolean = getBooleanSetting(
        "welbevia_handle_vote_store",
        false
    )

    /**
     * Missing or non-integer values fall back to 30 days.
     */
    override suspend fun getVoteProtectionInDays(): Int = getIntSetting(
        "voteProtectionInDays",
        30
    )

    /**
     * Returns null when neither the database nor defaultValues has a "group_stat" entry.
     */
    suspend fun getGroupStatValue(): String? {
        return getConfigValue("group_stat", null)
    }

    /**
     * The campaign id gates the whole map. If voteStoreCampaign equals the stored id, nothing else
     * is applied. If it is absent or null, every key is applied each time. For example, stored "A"
     * with incoming "A" returns early, while incoming "B" stores "B" and then applies the
     * vote-store keys.
     */
    override fun applyRemoteConfig(keyValueMap: Map<String, String?>) {
        val campaignId = keyValueMap["voteStoreCampaign"]
        var changedCampaign = true
        if (campaignId != null) {
            val oldCampaignId =
                ServiceLocator.getService(dalreraApplicationSettings.context).getString(
                    "services.core",
                    "poll.voteStoreCampaignId",
                    null
                )
            ServiceLocator.getService(dalreraApplicationSettings.context).putString(
                "services.core",
                "poll.voteStoreCampaignId",
                campaignId
            )
            // On the first run the stored id is null, so any non-null campaign id counts as
            // changed.
            changedCampaign = oldCampaignId != campaignId
        }

        if (!changedCampaign) {
            return
        }

        // voteStoreActivationDate and voteStoreEnabling both write poll.voteStoreEnablingDate.
        // When both are present, whichever the map's iteration reaches last wins.
        for ((key, value) in keyValueMap) {
            when (key) {
                "voteStoreCampaign" -> {}
                "voteStoreActivationDate" -> value?.toLongOrNull()?.let {
                    ServiceLocator.getService(dalreraApplicationSettings.context).putLong(
                        "services.core",
                        "poll.voteStoreEnablingDate",
                        it
                    )
                }

                "voteStoreEnabling" -> if (value?.toBooleanStrictOrNull() == true) {
                    ServiceLocator.getService(dalreraApplicationSettings.context).putLong(
                        "services.core",
                        "poll.voteStoreEnablingDate",
                        System.currentTimeMillis()
                    )
                }

                "voteStoreDuration" -> value?.toIntOrNull()?.let { intValue ->
                    ServiceLocator.getService(dalreraApplicationSettings.context).putInt(
                        "services.core",
                        "poll.voteStoreDuration",
                        intValue
                    )
                }

                "voteStoreScenario" -> value?.toIntOrNull()?.let { intValue ->
                    ServiceLocator.getService(dalreraApplicationSettings.context).putInt(
                        "services.core",
                        "poll.voteStoreScenario",
                        intValue
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * Precedence is database row, then defaultValues, then defaultValue. The DAO query runs
     * synchronously on the caller's thread.
     */
    override fun getConfigValue(key: String, defaultValue: String?): String? {
        val value =
            dalreraServicesRepositoryInjector.databaseProvider.getDatabase().getStatusDao().get(key)
        if (value != null) {
            return value
        }
        return defaultValues?.get(key) ?: defaultValue
    }

    /**
     * Two paths feed the mediator. The disk-IO task posts a value resolved once with the defaults
     * applied. The DAO source then pushes later database values, but only non-null ones that
     * differ from the current value.
     */
    override fun getSettingLiveData(key: String, default: String?): LiveData<String?> {
        val mediator = MediatorLiveData<String?>()

        val databaseLive = dalreraServicesRepositoryInjector.databaseProvider.getDatabaseLiveData()
        mediator.addSource(databaseLive) {
            if (it == null) return@addSource
            mediator.removeSource(databaseLive)

            val liveData = it.getStatusDao().getValueLive(key)
            // Null emissions are ignored, so a key removed from the database does not revert the
            // LiveData to its default.
            mediator.addSource(liveData) { value -> setStringIfChanged(mediator, value) }
        }

        // Select local configuration if exists
        dalreraApplicationSettings.appExecutors.getDiskIO()
            .execute { resolveSettingValue(key, default, mediator) }

        return mediator
    }

    /**
     * Increments the stored launch counter, for example 4 to 5, and posts the new total to
     * launchCount so poll mediators refresh. postValue allows this to be called from any thread.
     */
    fun onActivityLaunched() {
        var value = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
            "services.core",
            "activity.launch",
            0
        )
        ServiceLocator.getService(dalreraApplicationSettings.context).putInt(
            "services.core",
            "activity.launch",
            ++value
        )
        launchCount.postValue(value)

        // Reset poll pending flag if we just launched activity
        pollPending = false
    }

    /**
     * Uses setValue, which LiveData only allows on the main thread. That is where mediator source
     * callbacks run.
     */
    private fun setStringIfChanged(mediator: MediatorLiveData<String?>, value: String?) {
        if (value != null && mediator.value != value) {
            mediator.value = value
        }
    }

    /**
     * Follows the same precedence as getConfigValue but posts the result, so it can run on the
     * disk-IO thread. It posts null when no source has the key.
     */
    private fun resolveSettingValue(key: String, default: String?, mediator: MediatorLiveData<String?>) {
        // Select local configuration if exists
        var value =
            dalreraServicesRepositoryInjector.databaseProvider.getDatabase().getStatusDao().get(key)
        if (value == null) {
            var defaultValue = default
            if (defaultValues != null) {
                val defKeyValue = defaultValues[key]
                if (defKeyValue != null) {
                    defaultValue = defKeyValue
                }
            }

            value = defaultValue
        }

        mediator.postValue(value)
    }

    /**
     * Builds a Status from the entity's fields plus the stored display count, reading that count
     * synchronously on the thread that delivers the DAO emission.
     */
    private fun updateStatus(mediator: MediatorLiveData<Status>, currentStatus: StatusEntity?) {
        currentStatus?.let {

            // Number of times the status has been displayed
            val count = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
                "services.core",
                "status.display.count",
                0
            )
            val statusData = Status(
                it.action,
                it.message,
                it.url,
                it.count,
                count
            )

            mediator.value = statusData
        }
    }

    /**
     * When polls are stored, the full Poll is rebuilt. When there are none, a default Poll is
     * posted only once an INIT_APP result exists. Both branches run on disk IO because they query
     * storage.
     */
    private fun observePolls(
        polls: Polls?,
        mediator: MediatorLiveData<Poll>,
        sunDatabase: SunDatabase
    ) {
        // Use the stored polls, or a default poll once the app init result is known
        if (polls != null) {
            dalreraApplicationSettings.appExecutors.getDiskIO().execute { this.postPoll(polls, mediator) }
        } else {
            dalreraApplicationSettings.appExecutors.getDiskIO().execute { this.postDefaultPoll(sunDatabase, mediator) }
        }
    }

    /**
     * A null count reaches updatePollCounts as is, and becomes 0 there.
     */
    private fun onActivityCountChanged(mediator: MediatorLiveData<Poll>, count: Int?) {
        dalreraApplicationSettings.appExecutors.getDiskIO().execute { this.updatePollCounts(mediator, count) }
    }

    /**
     * For example, "true" gives true, while "TRUE", "yes" or a missing key give the default,
     * because the strict parse is case-sensitive.
     */
    fun getBooleanSetting(key: String, default: Boolean): Boolean {
        val stringValue = getConfigValue(key, null)
        return if (stringValue != null) {
            stringValue.toBooleanStrictOrNull() ?: default
        } else {
            default
        }
    }

    /**
     * For example, "14" gives 14, while "abc", " 7" or a missing key give the default.
     */
    fun getIntSetting(key: String, default: Int): Int {
        val stringValue = getConfigValue(key, null)
        return if (stringValue != null) {
            stringValue.toIntOrNull() ?: default
        } else {
            default
        }
    }

    /**
     * Builds a Poll from the stored polls, the key-value counters, the config settings and the
     * reporting permission. runBlocking bridges the suspend calls because this runs on an executor
     * thread, not in a coroutine. The -1 defaults mean a value was never recorded.
     */
    private fun postPoll(
        polls: Polls,
        mediator: MediatorLiveData<Poll>
    ) {

        val nps = polls.nps
        val redirectToStore = polls.redirectToStore
        val activityCount = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
            "services.core",
            "activity.launch",
            0
        )
        val npsVote = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
            "services.core",
            "poll.npsVote",
            -1
        )
        val proposedVoteLaunchCount = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
            "services.core",
            "poll.launchVoteNpsProposed",
            -1
        )
        val timestampWhenVoteNpsProposed = runBlocking { getNpsTimestamp() }
        val proposedVoteStoreLaunchCount = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
            "services.core",
            "poll.launchVoteStoreProposed",
            -1
        )
        val timestampWhenVoteStoreProposed = runBlocking { getStoreTimestamp() }
        // Because of the short-circuit, isReportingAllowed is only called when enableVoteNps is not
        // turned off.
        val enableVoteNps = getBooleanSetting(
            "enableVoteNps",
            true
        ) && runBlocking { dalreraServicesCoreCallback.isReportingAllowed() }
        val enableVoteStore = getBooleanSetting(
            "enableVoteStore",
            true
        )

        // Int multiplication wraps on overflow, so the hash can be any Int, including a negative
        // one. It stays the same as long as the device id and package name do.
        val hash =
            DeviceInfo2.getDeviceId(dalreraApplicationSettings.context).hashCode() * dalreraApplicationSettings.context.packageName.hashCode()
        val voteStoreEnableDate = ServiceLocator.getService(dalreraApplicationSettings.context).getLong(
            "services.core",
            "poll.voteStoreEnablingDate",
            -1L
        )
        val voteStoreDuration = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
            "services.core",
            "poll.voteStoreDuration",
            -1
        )
        val voteStoreScenario = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
            "services.core",
            "poll.voteStoreScenario",
            -1
        )
        // Defaults are a 150-day NPS period and a 7-day window.
        val npsPeriodInDays = getIntSetting(
            "voteNpsPeriodInDays",
            150
        )
        val npsWindowInDays =
            getIntSetting(
                "voteNpsWindowInDays",
                7
            )

        val voteProtectionInDays = runBlocking { getVoteProtectionInDays() }

        // Poll takes this as useLegacyProposal: the legacy rules apply when enableVoteV2 is off.
        val enableVoteV2 = !getBooleanSetting(
            "enableVoteV2",
            true
        )

        // Every argument is positional, and several are Int or Long, so the order must match
        // Poll's constructor exactly. Swapping two of them would still compile.
        val statusData = Poll(
            nps,
            redirectToStore,
            activityCount,
            npsVote,
            enableVoteNps,
            enableVoteStore,
            proposedVoteLaunchCount,
            timestampWhenVoteNpsProposed,
            proposedVoteStoreLaunchCount,
            timestampWhenVoteStoreProposed,
            npsPeriodInDays,
            npsWindowInDays,
            hash,
            voteProtectionInDays,
            voteStoreEnableDate,
            voteStoreDuration,
            voteStoreScenario,
            enableVoteV2
        )
        // A rebuild that is equal to the current value, as judged by Poll's equals, is not posted.
        postIfChanged(mediator, statusData)
    }

    /**
     * Until an INIT_APP result exists nothing is posted, and the mediator holds no Poll. Until
     * then launchCount updates have nothing to refresh.
     */
    private fun postDefaultPoll(
        sunDatabase: SunDatabase,
        mediator: MediatorLiveData<Poll>
    ) {
        val initAppResult = sunDatabase.getSessionDao().getLatestResult(WsResultId.INIT_APP)
        if (initAppResult != null) {

            // Count number of launch
            val activityCount = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
                "services.core",
                "activity.launch",
                0
            )
            val statusData = Poll.newInstance(activityCount)
            postIfChanged(mediator, statusData)
        }
    }

    /**
     * Refreshes only the counters and proposal timestamps of the current Poll. Config-derived
     * fields keep their earlier values until the stored polls emit again. The copy constructor
     * gives a new object to post instead of changing the one observers already hold.
     */
    private fun updatePollCounts(mediator: MediatorLiveData<Poll>, count: Int?) {
        val currentPoll = mediator.value
        if (currentPoll != null) {
            val poll = Poll(currentPoll)
            // A null launch count is treated as 0.
            poll.activityCount = count ?: 0
            poll.npsVote = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
                "services.core",
                "poll.npsVote",
                -1
            )
            poll.activityCountWhenVoteNpsProposed =
                ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
                    "services.core",
                    "poll.launchVoteNpsProposed",
                    -1
                )
            poll.activityCountWhenVoteStoreProposed =
                ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
                    "services.core",
                    "poll.launchVoteStoreProposed",
                    -1
                )
            poll.timestampWhenVoteNpsProposed = runBlocking { getNpsTimestamp() }
            poll.timestampWhenVoteStoreProposed = runBlocking { getStoreTimestamp() }
            postIfChanged(mediator, poll)
        }
    }

    private fun removeStatusDisplayCount() {
        ServiceLocator.getService(dalreraApplicationSettings.context).remove(
            "services.core",
            "status.display.count"
        )
    }

    /**
     * The proposal timestamps and poll.voteStoreEnablingDate are not among these keys, so they
     * survive an app update.
     */
    private fun removePollKeys() {
        ServiceLocator.getService(dalreraApplicationSettings.context).remove(
            "services.core",
            "activity.launch",
            "poll.npsVote",
            "poll.launchVoteNpsProposed",
            "poll.launchVoteStoreProposed"
        )
    }

    /**
     * Posts when the value differs from the current one, and always when it is null. For example,
     * current Poll p and an equal rebuild p2 result in no post.
     */
    private fun <T : Any?> postIfChanged(data: MutableLiveData<T>, value: T) {
        if (data.value != value || value == null) {
            data.postValue(value)
        }
    }

    /**
     * Storing happens before the event is sent, so the counters are already written by the time
     * the service center receives the event.
     */
    private fun handlePollCallback(pollCallback: PollCallback) {
        storePollCallback(pollCallback)
        val event = buildEvent(pollCallback, buildUserData())
        dalreraServicesRepositoryInjector.serviceCenter.onEvent(event)
    }

    /**
     * A missing or empty string yields an empty KvData. A JSONException is swallowed, and whatever
     * the builder holds at that point is built.
     */
    fun buildUserData(): KvData {
        val builder = KvData.newBuilder()
        try {
            val string = ServiceLocator.getService(dalreraApplicationSettings.context).getString(
                "services.core",
                "key.user.data",
                null
            )
            if (string != null && !TextUtils.isEmpty(string)) {
                builder.fromJson(JSONObject(string))
            }
        } catch (e: JSONException) {
            // Malformed user data is ignored
        }
        return builder.build()
    }

    /**
     * The current launch count is recorded as the proposal point for the poll type. Store types
     * also reset poll.voteStoreEnablingDate to -1L. Any other pollType writes nothing. For
     * example, with 12 launches and an NPS submission of 9, launchVoteNpsProposed becomes 12 and
     * npsVote becomes 9.
     */
    private fun storePollCallback(pollCallback: PollCallback) {
        val activityCount = ServiceLocator.getService(dalreraApplicationSettings.context).getInt(
            "services.core",
            "activity.launch",
            0
        )
        if (pollCallback.pollType == 1
            || pollCallback.pollType == 2
        ) {
            // Store vote store callback information

            // Keep track of activity count  launch
            ServiceLocator.getService(dalreraApplicationSettings.context).putInt(
                "services.core",
                "poll.launchVoteStoreProposed", activityCount
            )
            ServiceLocator.getService(dalreraApplicationSettings.context).putLong(
                "services.core",
                "poll.launchVoteStoreProposedTs",
                System.currentTimeMillis()
            )
            ServiceLocator.getService(dalreraApplicationSettings.context).putLong(
                "services.core",
                "poll.voteStoreEnablingDate",
                -1L
            )
        } else if (pollCallback.pollType == 0) {
            // Store vote NPS callback information

            // Keep track of activity count  launch
            ServiceLocator.getService(dalreraApplicationSettings.context).putInt(
                "services.core",
                "poll.launchVoteNpsProposed", activityCount
            )

            // Keep track of poll timestamp
            ServiceLocator.getService(dalreraApplicationSettings.context).putLong(
                "services.core",
                "poll.launchVoteNpsProposedTs", System.currentTimeMillis()
            )

            // Only stateType 0 stores the vote. The other states still record the proposal but
            // keep the previous npsVote, which is -1 if there was never a vote.
            if (pollCallback.stateType == 0) {
                val voteNps = pollCallback.vote
                ServiceLocator.getService(dalreraApplicationSettings.context).putInt(
                    "services.core",
                    "poll.npsVote", voteNps
                )
            }
        }
    }

    companion object {
        /**
         * Only incrementStatusCount uses this logger.
         */
        private val logger: Logger = LoggerFactory.getLogger(PollRepository::class.java)

        /**
         * Maps pollType and stateType to the event fields. 0 gives "polls_nps", 1 gives
         * "polls_redirect_to_store" and 2 gives "polls_custom_redirect_to_store". Unknown types or
         * states leave the type or key unset. For example, an NPS submission with vote 8 gets key
         * "8" and the comment as its value.
         */
        private fun buildEvent(pollCallback: PollCallback, data: KvData): Event {
            val eventBuilder = Event.newBuilder()
            when (pollCallback.pollType) {
                0 -> {
                    eventBuilder.type("polls_nps")
                    when (pollCallback.stateType) {
                        0 -> {
                            eventBuilder.key(pollCallback.vote.toString())
                            eventBuilder.value(pollCallback.comment)

                            // TextUtils.isEmpty treats null as empty, so only standard fields with
                            // content are added.
                            if (!TextUtils.isEmpty(data.identity)) {
                                eventBuilder.addToKvStore("identity", data.identity)
                            }

                            if (!TextUtils.isEmpty(data.order)) {
                                eventBuilder.addToKvStore("order", data.order)
                            }

                            if (!TextUtils.isEmpty(data.idAsc)) {
                                eventBuilder.addToKvStore("idAsc", data.idAsc)
                            }

                            if (!TextUtils.isEmpty(data.line)) {
                                eventBuilder.addToKvStore("line", data.line)
                            }

                            // Custom entries, without the standard keys already added above
                            val customKvMap: Map<String, String> = data.customKvMap ?: emptyMap()
                            for (key in customKvMap.keys) {
                                if ("identity" == key
                                    || "order" == key
                                    || "idAsc" == key
                                    || "line" == key
                                )
                                    continue
                                eventBuilder.addToKvStore(key, customKvMap[key])
                            }
                        }

                        1 -> eventBuilder.key("cancel")
                        2 -> eventBuilder.key("cancel_2")
                        else -> {}
                    }
                }

                1 -> {
                    eventBuilder.type("polls_redirect_to_store")
                    when (pollCallback.stateType) {
                        0 -> eventBuilder.key("rate_on_store")
                        1, 2 -> eventBuilder.key(
                            "cancel"
                        )

                        else -> {}
                    }
                }

                2 -> {
                    eventBuilder.type("polls_custom_redirect_to_store")
                    when (pollCallback.stateType) {
                        0 -> eventBuilder.key("rate_on_store")
                        1, 2 -> eventBuilder.key(
                            "cancel"
                        )

                        else -> {}
                    }
                }

                else -> {}
            }

            return eventBuilder.build()
        }
    }
}
