/*
 * Answers consent queries and records consent data for privacy sessions, backed by a Room database
 * and the privacy shared preferences. The consent queries switch to Dispatchers.IO and first call
 * checkConsentEnabled; when it is false they all return false. Otherwise they ask the DAO and
 * treat a missing database or DAO as "no consent". Submitted answers flow through tracking events,
 * then the repository, then the local database, and finally to the listener when a value changed.
 * Session lists are rewritten in a background coroutine by updateSessions, which ends with
 * refreshState under the Mutex. Per-session last-check times and user-enabled flags live in
 * preferences under keys built from the session identifiant.
 */
package app.privacy

import androidx.room.withTransaction
import app.client.ClientConfig
import client.privacySharedPreferences
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.privacy.database.PrivacyDatabase
import com.dalrera.android.services.privacy.model.PrivacyDataAnswer
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyParcours
import com.dalrera.android.services.privacy.model.PrivacySession
import app.config.ConfigValues
import privacy.PrivacyPurposeValueDbModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import app.privacy2.PrivacyMapper
import privacy.network.PrivacyRepository
import app.config4.PrivacyConfig
import privacy.R
import service.Config
import app.config2.ConfigurationListener

/**
 * Privacy service used to manage user consent.
 *
 * @param config      config for the service privacy
 * @param callback    callback giving access to the configuration and to event tracking
 * @param dataServiceListener listener notified when consents change
 * @param getPrivacyDatabaseDataServiceImpl provider of the privacy database access
 */
class ConsentManager(dalreraApplicationSettings: ClientConfig, config: PrivacyConfig, callback: PrivacyServiceProvider, dataServiceListener: ConfigurationListener, getPrivacyDatabaseDataServiceImpl: () -> PrivacyDatabaseManager) : Config {

    /**
     * hasElapsed counts an exact match as elapsed: last 1000, now 61000 and minDelay 60000 give
     * 60000 >= 60000, which is true.
     */
    companion object {
        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(ConsentManager::class.java)

        /**
         * Tells whether at least [minDelay] milliseconds separate [lastTimeMillis] from [nowMillis].
         */
        internal fun hasElapsed(lastTimeMillis: Long, nowMillis: Long, minDelay: Long) = (nowMillis - lastTimeMillis) >= minDelay
    }

    internal val mSettings: ClientConfig = dalreraApplicationSettings
    internal val mCallback: PrivacyServiceProvider = callback
    internal val mConfig: PrivacyConfig = config
    private val mDataServiceListener: ConfigurationListener = dataServiceListener
    /**
     * The provider is invoked again on every access, and getDatabase may return null, so each
     * caller handles a missing database itself.
     */
    internal val mPrivacyDatabaseProvider: () -> PrivacyDatabaseManager = getPrivacyDatabaseDataServiceImpl
    /**
     * The repository is constructed only on the first read of mDataService, not when this manager
     * is created.
     */
    private val mDataServiceLazy: Lazy<PrivacyRepository> = lazy { PrivacyRepository(mSettings.context, mConfig, mCallback) }
    /**
     * The lock is taken only inside refreshState, so concurrent refreshes run one after another.
     */
    private val mLock: Mutex = Mutex()

    /**
     * Starts at 0 and is set to the current time only by refreshState(forceRefresh = true).
     */
    internal var mLastServerDateCheck = 0L
    internal val mDataService: PrivacyRepository
        get() = mDataServiceLazy.value

    /**
     * Get request delay.
     */
    internal suspend fun delayRequestMin(): Long? {
        // A missing key or a non-numeric value yields null: "30" gives 30, while "abc" gives null.
        return mCallback.getConfiguration().getConfigValue("privacy_delay_request_min", null)?.toLongOrNull()
    }

    /**
     * This method concerns only traffic consent, whatever the [PrivacySession].
     *
     * @return flag indicating that user consent about traffic is enabled
     */
    override suspend fun hasTrafficConsent(): Boolean {
        // A null session makes the check read the global TRAFIC consent rather than a per-session
        // one.
        return hasTrafficConsent(null)
    }

    /**
     * Used to know if the stats consent is enabled
     *
     * @return flag indicating that stats user consent is enabled
     */
    override suspend fun hasStatsConsent(): Boolean {
        return withContext(Dispatchers.IO) {
            if (!checkConsentEnabled()) return@withContext false
            val db = (mPrivacyDatabaseProvider.invoke().getDatabase() ?: return@withContext false)
            // The `== true` comparison turns a null DAO result into false.
            db.privacyDao()?.isConsentEnabled("STATS") == true
        }
    }

    /**
     * Used to know if either the traffic or the stats consent is enabled
     */
    override suspend fun hasTrafficOrStatsConsent(): Boolean {
        return withContext(Dispatchers.IO) {
            if (!checkConsentEnabled()) return@withContext false
            val dao = mPrivacyDatabaseProvider.invoke().getDatabase()?.privacyDao() ?: return@withContext false
            // Evaluation short-circuits, so STATS is queried only when TRAFIC is not enabled.
            dao.isConsentEnabled("TRAFIC") || dao.isConsentEnabled("STATS")
        }
    }

    override suspend fun hasTargetedAdsConsent(): Boolean {
        return withContext(Dispatchers.IO) {
            if (!checkConsentEnabled()) return@withContext false
            val db = (mPrivacyDatabaseProvider.invoke().getDatabase() ?: return@withContext false)
            db.privacyDao()?.isConsentEnabled("PUBCIB") == true
        }
    }

    /**
     * Consent checks are enabled unless the configuration explicitly says `false`.
     *
     * @return a [Boolean] saying if you need to check consent or not
     */
    internal suspend fun checkConsentEnabled(): Boolean {
        return withContext(Dispatchers.IO) {
            // Strict parsing accepts only "true" and "false". A missing value, "False" or "no" all
            // become null and count as enabled, so only an exact "false" disables the checks.
            mCallback.getConfiguration().getConfigValue("enableConsentCheck", null)?.toBooleanStrictOrNull() != false
        }
    }

    fun startConsentSync() {
        // The coroutine runs on a fresh scope that is not tied to the caller, so this returns
        // before the refresh finishes.
        CoroutineScope(Dispatchers.IO).launch {
            refreshState(forceRefresh = true)
        }
    }

    override suspend fun startParcours(session: PrivacySession, parcours: PrivacyParcours, ignoreCache: Boolean, minDelayMillis: Long?): DataResult<PrivacyDataResponse> {
        // Callers going through the interface always get isPeriodicCheckConsent = false.
        return startParcours(session, parcours, ignoreCache, minDelayMillis, isPeriodicCheckConsent = false)
    }

    suspend fun startParcours(session: PrivacySession, parcours: PrivacyParcours, ignoreCache: Boolean, minDelayMillis: Long?, isPeriodicCheckConsent: Boolean): DataResult<PrivacyDataResponse> {
        return withContext(Dispatchers.IO) {
            // Integer division turns milliseconds into whole minutes, so 90_000 becomes 1 and
            // 59_999 becomes 0, and null stays null.
            SessionSyncAction(this@ConsentManager, session, ignoreCache, minDelayMillis?.let { it / 60_000L }, parcours, isPeriodicCheckConsent).run()
        }
    }

    override suspend fun updateLastTime(privacySession: PrivacySession) {
        withContext(Dispatchers.IO) {
            // The value is stored under the same lastDateKey that getLastDate reads.
            saveLastDate(privacySession, System.currentTimeMillis())
        }
    }

    override suspend fun hasTrafficConsent(privacySession: PrivacySession?): Boolean {
        return withContext(Dispatchers.IO) {
            if (!checkConsentEnabled()) return@withContext false
            // With a session, the check goes through hasConsent for that identifiant; without one,
            // the global consent row decides.
            if (privacySession != null) {
                hasConsent("TRAFIC", privacySession.identifiant)
            } else {
                val db = (mPrivacyDatabaseProvider.invoke().getDatabase() ?: return@withContext false)
                db.privacyDao()?.isConsentEnabled("TRAFIC") == true
            }
        }
    }

    /**
     * Checks a consent type, for the given session identifier when there is one.
     */
    suspend fun hasConsent(typeConsent: String, identifiant: String?): Boolean {
        return withContext(Dispatchers.IO) {
            if (!checkConsentEnabled()) return@withContext false
            val db = mPrivacyDatabaseProvider.invoke().getDatabase()
            if (identifiant == null) {
                db?.privacyDao()?.isConsentEnabled(typeConsent) == true
            } else {
                db?.privacyDao()?.isConsentEnabledForSession(identifiant, typeConsent) == true
            }
        }
    }

    override suspend fun hasStatsConsentAsync(): Boolean {
        return hasStatsConsent()
    }

    override suspend fun updateStatsConsentAsync(): Boolean {
        return hasStatsConsent()
    }

    override suspend fun isStatsConsentGiven(): Boolean {
        return hasStatsConsent()
    }

    override suspend fun isStatsTrackingAllowed(): Boolean {
        return hasStatsConsent()
    }

    override suspend fun canSendStats(): Boolean {
        return hasStatsConsent()
    }

    override suspend fun hasUserEnabled(privacySession: PrivacySession): Boolean {
        val key = "user_enabled_" + privacySession.identifiant
        // Returns true when nothing was saved yet; saveUserEnabled writes this same key.
        return mSettings.context.privacySharedPreferences().getBoolean("privacy", key, true)
    }

    override suspend fun submitAnswers(privacySession: PrivacySession, answers: PrivacyDataAnswer): DataResult<*> {
        return withContext(Dispatchers.IO) {
            // RBP endpoint mode selects the alternative string resource for the event key.
            val keyRes = if (mConfig.getEndPointMode() == PrivacyConfig.EndPointMode.RBP) R.string.privacy_tag_answer_key_rbp else R.string.privacy_tag_answer_key
            // Each purpose becomes type:flag, joined by spaces, e.g. TRAFIC enabled and STATS
            // disabled give "TRAFIC:1 STATS:0".
            val answersValue = answers.privacyPurposeList.joinToString(" ") { purpose ->
                purpose.typeConsent + ":" + (if (purpose.newValue) 1 else 0)
            }
            // This user-action event is sent before the network call, so it is emitted even if the
            // submission fails.
            mCallback.getReportListener().onEvent(
                Event.newBuilder().typeUserAction().key(mSettings.context.getString(keyRes)).value(answersValue).build()
            )
            val result = mDataService.submitConsents(privacySession, mConfig.getPrivacySource(), answers)
            // On failure, the repository result is returned as is, with no database write, no
            // second event and no listener call.
            if (result !is DataResult.Success) return@withContext result
            // If the database or DAO is null, the local write is skipped and the success result is
            // still returned.
            mPrivacyDatabaseProvider.invoke().getDatabase()?.privacyDao()
                ?.insertPurposeValues(with(PrivacyMapper) { answers.toConsents(privacySession) })
            val typeRes = if (mConfig.getEndPointMode() == PrivacyConfig.EndPointMode.RBP) R.string.privacy_tag_consent_type_rbp else R.string.privacy_tag_consent_type
            mCallback.getReportListener().onEvent(
                Event.newBuilder().type(mSettings.context.getString(typeRes)).key(answersValue).build()
            )
            // The listener fires at most once, when any purpose's newValue differs from its
            // currentValue.
            val changedConsents = answers.privacyPurposeList
                .filter { it.newValue != it.currentValue }
                .map { it.typeConsent }
            if (changedConsents.isNotEmpty()) {
                mDataServiceListener.onConsentsChanged()
            }
            result
        }
    }

    override fun syncSessions(privacySession: PrivacySession?, sessions: List<PrivacySession>?) {
        // NonCancellable in the context keeps the update from being interrupted by cancellation;
        // the call returns at once.
        CoroutineScope(Dispatchers.IO + NonCancellable).launch {
            updateSessions(privacySession, sessions)
        }
    }

    /**
     * Clears the privacy preferences and the privacy database.
     */
    override suspend fun clearData() {
        withContext(Dispatchers.IO + NonCancellable) {
            // Preferences are cleared before the database lookup, so they are wiped even when no
            // database is available.
            clearPreferences()
            val database = mPrivacyDatabaseProvider.invoke().getDatabase() ?: return@withContext null
            database.withTransaction {
                database.privacyDao().deleteAll()
            }
            // The block's value is discarded; clearData itself returns Unit.
            database
        }
    }

    private suspend fun refreshState(forceRefresh: Boolean = false) {
        if (forceRefresh) {
            mLastServerDateCheck = System.currentTimeMillis()
        }
        // The lock is acquired before the try, so the finally block only unlocks a lock that is
        // actually held, even when the body throws.
        mLock.lock()
        try {
            withContext(Dispatchers.IO) {
                mPrivacyDatabaseProvider.invoke().getDatabase()?.let {
                    // The transaction inserts the mapped form of an empty session list.
                    persistSessions(database = it, sessions = emptyList())
                }
            }
        } finally {
            mLock.unlock()
        }
    }

    private suspend fun persistSessions(database: PrivacyDatabase, sessions: List<PrivacySession>) {
        database.withTransaction {
            // Every row is mapped with false, so none is flagged as the current session.
            database.privacyDao().insertSessions(sessions.map { with(PrivacyMapper) { it.toDto(false) } })
        }
    }

    private suspend fun replaceSessions(database: PrivacyDatabase, privacySession: PrivacySession, sessions: List<PrivacySession>) {
        database.withTransaction {
            // Clearing and inserting share one transaction, so the table is replaced atomically.
            database.privacyDao().clearSessions()
            // Only rows whose identifiant equals the given session's are flagged true.
            database.privacyDao().insertSessions(sessions.map { with(PrivacyMapper) { it.toDto(it.identifiant == privacySession.identifiant) } })
        }
    }

    private suspend fun updateSessions(privacySession: PrivacySession?, sessions: List<PrivacySession>?) {
        val db = mPrivacyDatabaseProvider.invoke().getDatabase()
        if (db != null) {
            if (privacySession == null) {
                // A null session empties the stored sessions, outside any transaction.
                db.privacyDao().clearSessions()
            } else if (sessions != null && sessions.any { privacySession.identifiant == it.identifiant }) {
                // The supplied list is used only when it contains the given session.
                replaceSessions(db, privacySession, sessions)
            } else {
                // Stored sessions are kept only when they already contain this session
                val oldSessions = db.privacyDao().getSessions().map {
                    with(PrivacyMapper) { it.toPrivacySession() }
                }
                // Stored [A, B] with session B keeps [A, B] and flags B; stored [A] with session C
                // is replaced by [C].
                val newSessions = oldSessions.takeIf { stored -> stored.any { privacySession.identifiant == it.identifiant } }
                    ?: listOf(privacySession)
                replaceSessions(db, privacySession, newSessions)
            }
        }
        // refreshState runs after every branch, including when no database was found.
        refreshState()
    }

    /**
     * Stores a server response and notifies the listener when it differs from the stored consents.
     *
     * @return the consents stored before the response, or `null` when there were none
     */
    internal suspend fun storeResponse(session: PrivacySession, response: PrivacyDataResponse): List<PrivacyPurposeValueDbModel>? {
        return withContext(Dispatchers.IO) {
            // This is a var because it is assigned inside the transaction lambda.
            var previousValues: List<PrivacyPurposeValueDbModel>? = null
            val database = mPrivacyDatabaseProvider.invoke().getDatabase()
            if (database != null) {
                database.withTransaction {
                    // Reading before inserting, in the same transaction, captures the state just
                    // before this response.
                    previousValues = database.privacyDao().getPurposeValues(session.identifiant)
                    database.privacyDao().insertPurposes(with(PrivacyMapper) { response.toPurposeModels(session) })
                }
            }
            // Null means there was no database. An empty stored list is not null, so every purpose
            // in the response then counts as changed.
            val values = previousValues ?: return@withContext null
            val changedConsents = response.privacyPurposeList.filter { purpose ->
                val stored = values.firstOrNull { it.typeConsent == purpose.typeConsent }
                // A purpose counts as changed when there is no stored row of its typeConsent or
                // its currentValue differs, e.g. stored STATS false and response STATS true.
                !(stored != null && purpose.currentValue == stored.currentValue)
            }.map { it.typeConsent }
            if (changedConsents.isNotEmpty()) {
                mDataServiceListener.onConsentsChanged()
            }
            values
        }
    }

    private suspend fun clearPreferences() {
        withContext(Dispatchers.IO + NonCancellable) {
            mSettings.context.privacySharedPreferences().clear("privacy", true)
        }
    }

    /**
     * Utils method to get last date check for a [PrivacySession].
     */
    internal fun getLastDate(session: PrivacySession?): Long {
        val sharedPreferences = mSettings.context.privacySharedPreferences()
        // A null session uses "last_date"; an identifiant of "abc" uses "last_date_abc".
        val lastDateKey = lastDateKey(session?.identifiant)
        // Returns 0 when no time was ever saved for this key.
        return sharedPreferences.getLong("privacy", lastDateKey, 0L)
    }

    private fun lastDateKey(identifiant: String?): String {
        return if (identifiant == null) "last_date" else "last_date_" + identifiant
    }

    /**
     * Utils method to save the last date check for a [PrivacySession].
     */
    private fun saveLastDate(session: PrivacySession?, lastDateCheck: Long) {
        val sharedPreferences = mSettings.context.privacySharedPreferences()
        val lastDateKey = lastDateKey(session?.identifiant)
        sharedPreferences.putLong("privacy", lastDateKey, lastDateCheck)
    }

    internal fun saveUserEnabled(session: PrivacySession, enabled: Boolean) {
        // This uses the same key format that hasUserEnabled reads.
        val key = "user_enabled_" + session.identifiant
        mSettings.context.privacySharedPreferences().putBoolean("privacy", key, enabled)
    }

    /**
     * The vendor list URL may vary depending on the configuration.
     *
     * @return the vendor list URL
     */
    override fun vendorListUrl(): String {
        // The ConfigValues default is used only when the config returns null.
        return mConfig.getVendorListUrl() ?: ConfigValues.getValue(ConfigValues.Key.VENDOR_LIST_URL_DEF)
    }

    /**
     * @return the configured privacy policy URL, or the default one
     */
    override fun privacyPolicyUrl(): String {
        return mConfig.getPrivacyPolicyUrl() ?: ConfigValues.getValue(ConfigValues.Key.PRIVACY_POLICY_URL_DEF)
    }
}
