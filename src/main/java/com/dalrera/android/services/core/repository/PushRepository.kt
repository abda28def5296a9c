/*
 * Keeps the device's push configuration (client token, push id, notification state) in the
 * encrypted database, as rows keyed by a push provider name. The public mutators queue work on the
 * disk IO executor, where each *Async method opens a transaction and calls a *Tx wrapper. That
 * wrapper calls a companion helper that loads the provider's row, or builds an unsaved default,
 * changes it and writes it through ConfigurationDao; exceptions are only logged. After a token
 * write, the PushChangeListener is notified, and a token change may also post an event to the
 * service center. getConfigurationLiveData waits for the database to exist before it observes the
 * current provider's row.
 */
package com.dalrera.android.services.core.repository

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import app.client.ClientConfig
import app.config2.PushTokenListener
import app.push.PushChangeListener
import app.servicescore.StringResources
import app.token.TokenType
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.PushConfiguration
import com.dalrera.android.services.core.database.ConfigurationDao
import com.dalrera.android.services.core.database.SunDatabase
import com.dalrera.android.services.core.internal.data.DbPushConfiguration

/**
 * This repository holds the push configuration of the device (tokens, push identifier).
 */
class PushRepository(
    val dalreraApplicationSettings: ClientConfig,
    private val dalreraServicesRepositoryInjector: ServicesRepositoryInjector

) : PushTokenListener {

    /**
     * Fixed at construction. Push id, notification state and the LiveData all use this provider,
     * but tokens are stored under the provider of their own TokenType (see tokenTypeName).
     */
    private val pushProvider: String =
        if (dalreraApplicationSettings.xmsInjector.hmsAvailable) {
            "hms"
        } else {
            "firebase"
        }

    /**
     * Read on the disk IO thread after each stored token; while null, nobody is notified.
     */
    private var listener: PushChangeListener? = null

    companion object {

        private val logger: Logger = LoggerFactory.getLogger(PushRepository::class.java)

        @WorkerThread
        private fun storePushId(
            repository: PushRepository,
            configurationDao: ConfigurationDao,
            pushId: String?
        ) {
            // Falls back to a default row when none exists, so the first call creates the row for
            // pushProvider.
            val configuration = repository.loadConfiguration(repository.pushProvider)
            configuration.pushId = pushId
            configurationDao.insertConfiguration(configuration)
        }

        /**
         * Save the push client token in database if changed
         */
        @WorkerThread
        private fun saveToken(
            repository: PushRepository,
            configurationDao: ConfigurationDao,
            clientToken: String,
            pushType: String
        ) {

            // Row of the token's own provider, which may differ from pushProvider.
            val existingConfiguration = repository.loadConfiguration(pushType)

            var configurationToStore: DbPushConfiguration? = null

            // The row is rewritten when the token differs or the last upload is more than 30 days
            // old (2,592,000,000 ms). Example: the same token uploaded 31 days ago fails the first
            // test but passes the second, so the row gets a new timestamp and the listener fires,
            // yet no event is posted because the token did not change.
            if (clientToken != existingConfiguration.clientToken
                || System.currentTimeMillis() - existingConfiguration.uploadTimeStamp > (1000L * 60 * 60 * 24 * 30) // 30 days
            ) {

                // Token changed or last upload older than 30 days
                configurationToStore = existingConfiguration

            }

            if (configurationToStore != null) {

                var errorMessage: String? = null

                // Events are raised only for a real token change, not for the 30-day refresh.
                if (clientToken != configurationToStore.clientToken) {

                    // Branches are checked in order: an empty new token gives the empty message, a
                    // null or empty old token gives the created message, and otherwise the changed
                    // message. Edge case: old token "  " with a non-empty new token matches no
                    // branch, so errorMessage stays null and no event is sent, though the row is
                    // still stored.
                    when {
                        clientToken.isEmpty() -> {
                            errorMessage =
                                repository.dalreraApplicationSettings.context.getString(StringResources.pushTokenEmpty)
                        }
                        configurationToStore.clientToken.isNullOrEmpty() -> {
                            errorMessage =
                                repository.dalreraApplicationSettings.context.getString(StringResources.pushTokenCreated)
                        }
                        clientToken.isNotEmpty() && !configurationToStore.clientToken.isNullOrBlank() -> {
                            errorMessage =
                                repository.dalreraApplicationSettings.context.getString(StringResources.pushTokenChanged)
                        }
                    }

                    if (errorMessage != null) {
                        // Registering the message in the service center
                        repository.dalreraServicesRepositoryInjector.serviceCenter.onEvent(
                            Event.newBuilder()
                                .type(repository.dalreraApplicationSettings.context.getString(StringResources.pushEventType))
                                .key(repository.dalreraApplicationSettings.context.getString(StringResources.pushTokenEventKey))
                                .value(errorMessage)
                                .build()
                        )
                    }

                }

                // The timestamp is set on every write, which restarts the 30-day window.
                configurationToStore.clientToken = clientToken
                configurationToStore.uploadTimeStamp = System.currentTimeMillis()

                configurationDao.insertConfiguration(configurationToStore)

                // notify listener
                repository.listener?.onPushConfigurationChanged()

            }
        }

        @WorkerThread
        private fun recordNotificationStatus(
            repository: PushRepository,
            configurationDao: ConfigurationDao,
            notificationsEnabled: Boolean
        ) {
            // Updates only when the DAO counts at least one configuration for the given flag;
            // updateIdentity receives the current provider and the current time.
            if (configurationDao.countConfigurations(notificationsEnabled) > 0) {
                configurationDao.updateIdentity(repository.pushProvider, System.currentTimeMillis())
            }
        }

        @WorkerThread
        private fun clearPushId(
            repository: PushRepository,
            configurationDao: ConfigurationDao,
            pushId: String
        ) {

            val existingConfiguration = repository.loadConfiguration(repository.pushProvider)

            // Only a matching id is cleared, so removing an old id leaves a newer one intact. With
            // no stored row, the default has a null pushId, which never equals the non-null
            // argument, so nothing is written.
            val configurationToStore =
                if (pushId == existingConfiguration.pushId) existingConfiguration else null

            if (configurationToStore != null) {
                configurationToStore.pushId = null
                configurationDao.insertConfiguration(configurationToStore)

            }

        }
    }

    /**
     * Each call builds a new mediator. It first waits for databaseLiveData to emit a non-null
     * database, then swaps that source for the DAO's live row for pushProvider. Null rows are
     * skipped, so the mediator keeps the last non-null value and has no value until a row exists.
     */
    override fun getConfigurationLiveData(): LiveData<PushConfiguration?> {

        val databaseProvider = dalreraServicesRepositoryInjector.databaseProvider

        val databaseLiveData = databaseProvider.databaseLiveData

        val mediator: MediatorLiveData<PushConfiguration?> =
            MediatorLiveData<PushConfiguration?>()

        // Removing the database source before adding the row source keeps later database emissions
        // from attaching more row observers.
        mediator.addSource(databaseLiveData, Observer { database ->
            if (database != null) {

                // Remove db source because we have it
                mediator.removeSource(databaseLiveData)

                // Observe data
                val pushData = database.getRealtimeTagDao().getConfigurationLive(pushProvider)
                mediator.addSource(pushData, Observer { configuration ->
                    if (configuration != null) {
                        mediator.value = configuration
                    }
                })

            }
        })

        return mediator

    }

    /**
     * Save the push client token in database if changed
     */
    override fun updateToken(tokenType: TokenType, token: String) {
        // The provider name comes from the token's own type, not from pushProvider.
        val pushType = tokenTypeName(tokenType)
        // Returns at once; the comparison and write happen later on the disk IO thread.
        dalreraApplicationSettings.appExecutors.getDiskIO().execute {
            saveTokenAsync(this, token, pushType)
        }
    }

    /**
     * Queued on the disk IO executor; a null pushId is stored as is, which clears the stored id.
     */
    override fun setPushId(pushId: String?) {
        dalreraApplicationSettings.appExecutors.getDiskIO().execute {
            storePushIdAsync(this, pushId)
        }
    }

    fun removePushId(pushId: String) {
        dalreraApplicationSettings.appExecutors.getDiskIO().execute {
            clearPushIdAsync(this, pushId)
        }
    }

    fun setListener(listener: PushChangeListener?) {
        this.listener = listener
    }

    /**
     * Reads the database on the calling thread and never returns null; when no row exists it
     * returns an unsaved default.
     */
    fun getConfiguration(): DbPushConfiguration {
        return loadConfiguration(pushProvider)
    }

    fun updateNotificationState() {
        dalreraApplicationSettings.appExecutors.getDiskIO().execute {
            updateNotificationStateAsync(this)
        }
    }

    private fun tokenTypeName(tokenType: TokenType): String {
        // Every type other than HMS maps to firebase.
        return if (tokenType == TokenType.HMS) "hms" else "firebase"
    }

    @Suppress("NAME_SHADOWING")
    @AnyThread
    private fun storePushIdAsync(repository: PushRepository, pushId: String?) {
        val database = repository.dalreraServicesRepositoryInjector.databaseProvider.database

        // An exception rolls back the transaction and is logged; the caller gets no signal
        // that the write failed.
        try {
            // The load, change and insert in storePushId run in one transaction, so the row is
            // read and written together.
            database.runInTransaction {
                storePushIdTx(repository, database, pushId)
            }
        } catch (e: Exception) {
            logger.error("Failed to store push id", e)
        }
    }

    @WorkerThread
    private fun storePushIdTx(repository: PushRepository, database: SunDatabase, pushId: String?) {
        storePushId(repository, database.getRealtimeTagDao(), pushId)
    }

    @Suppress("NAME_SHADOWING")
    @AnyThread
    private fun saveTokenAsync(repository: PushRepository, clientToken: String, tokenType: String) {
        val database = repository.dalreraServicesRepositoryInjector.databaseProvider.database

        try {
            // saveToken also notifies the listener and posts the event from inside this
            // transaction, before it commits.
            database.runInTransaction {
                saveTokenTx(repository, database, clientToken, tokenType)
            }
        } catch (e: Exception) {
            logger.error("Failed to save push token", e)
        }
    }

    @WorkerThread
    private fun saveTokenTx(
        repository: PushRepository,
        database: SunDatabase,
        clientToken: String,
        tokenType: String
    ) {
        saveToken(repository, database.getRealtimeTagDao(), clientToken, tokenType)
    }

    @Suppress("NAME_SHADOWING")
    @AnyThread
    private fun clearPushIdAsync(repository: PushRepository, pushId: String) {
        val database = repository.dalreraServicesRepositoryInjector.databaseProvider.database

        try {
            database.runInTransaction {
                clearPushIdTx(repository, database, pushId)
            }
        } catch (e: Exception) {
            logger.error("Failed to clear push id", e)
        }
    }

    @WorkerThread
    private fun clearPushIdTx(repository: PushRepository, database: SunDatabase, pushId: String) {
        clearPushId(repository, database.getRealtimeTagDao(), pushId)
    }

    /**
     * Synchronous lookup; every caller in this class except getConfiguration is already running
     * inside a disk IO transaction.
     */
    private fun loadConfiguration(pushType: String): DbPushConfiguration {
        val identity =
            dalreraServicesRepositoryInjector.databaseProvider.database.getRealtimeTagDao().getConfiguration(pushType)

        return identity ?: createDefaultConfiguration(pushType)
    }

    private fun createDefaultConfiguration(pushType: String): DbPushConfiguration {

        // The default is not saved here; it is persisted only when a helper inserts it.
        val config = DbPushConfiguration(pushType)
        config.clientToken = null
        config.pushId = null
        // Seeded from the current system notification setting.
        config.systemNotificationEnabled =
            NotificationManagerCompat.from(dalreraApplicationSettings.context)
                .areNotificationsEnabled()

        return config
    }

    @Suppress("NAME_SHADOWING")
    @AnyThread
    private fun updateNotificationStateAsync(repository: PushRepository) {
        // The system setting is read before the transaction and passed in as a plain value.
        val notificationsEnabled =
            NotificationManagerCompat.from(repository.dalreraApplicationSettings.context)
                .areNotificationsEnabled()
        val database = repository.dalreraServicesRepositoryInjector.databaseProvider.database

        try {
            database.runInTransaction {
                updateNotificationStateTx(repository, database, notificationsEnabled)
            }
        } catch (e: Exception) {
            logger.error("Failed to update notification state", e)
        }
    }

    @WorkerThread
    private fun updateNotificationStateTx(
        repository: PushRepository,
        database: SunDatabase,
        notificationsEnabled: Boolean
    ) {
        recordNotificationStatus(repository, database.getRealtimeTagDao(), notificationsEnabled)
    }
}
