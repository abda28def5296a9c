/*
 * Process-wide holder for the core services components. initialize builds a single instance,
 * registers an activity lifecycle tracker, queues the database load on the disk IO executor and
 * stores the instance for getInstance, requireInstance and peekInstance. Each component is a lazy
 * property created by a top-level factory function on first access. Several factories read other
 * properties, so one first access can build a chain; for example, sessionManager also creates
 * stateHolder and pushRepository and registers itself as their listener. A database provider
 * passed by the caller replaces the default through an anonymous subclass.
 */
package com.dalrera.android.services.core.repository

import android.app.Application
import androidx.annotation.AnyThread
import androidx.annotation.NonNull
import lock.LockManager
import app.api.StatsReporter
import app.client.ClientConfig
import app.device.info.AppInfoReporter
import app.info.ApplicationInfo2
import app.info.DeviceInfo2
import app.info.NetworkInfo2
import app.info.OsInfo
import app.init.AppSyncManager
import app.init.UseAppScheduler
import app.integrity2.AttestServiceConfig
import app.integrity2.IntegrityTokenService
import app.lifecycle.exit.ExitReasonTracker
import app.lock2.GroupLockManager
import app.attest.IntegrityCallback
import app.servicescore.LocalizedLabels
import app.servicescore.DalreraServicesCoreCallback
import app.servicescore.DalreraServicesCoreConfig
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient

/**
 * Injector of the repository module
 *
 * This injector permits to create and manage the Sun Repository.
 * This injector has to be initialized by calling [.initialize]
 *
 */
open class ServicesRepositoryInjector protected constructor(
    /**
     * Settings of the application
     */
    internal val dalreraApplicationSettings: ClientConfig,
    /**
     * Security token provider
     */
    val securityToken: LocalizedLabels,
    /**
     * Configuration of the Services Core library
     */
    open val dalreraServicesCoreConfig: DalreraServicesCoreConfig,
    /**
     * Callback of the application for Services core library
     */
    open val dalreraServicesCoreCallback: DalreraServicesCoreCallback,
    open val isEnabledFlag: Boolean, open val extras: Map<String, Any>?
){

     companion object {

        private val logger = LoggerFactory.getLogger(ServicesRepositoryInjector::class.java)

        /**
         * Instance of the injector
         */
        private var instance: ServicesRepositoryInjector? = null

        /**
         * Get the repository module instance
         * @throws IllegalStateException The injector has not been initialized
         * @return Instance of the Repository module
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): ServicesRepositoryInjector {

            // Same as requireInstance: throws IllegalStateException until initialize has stored an
            // instance.
            return requireInstance()

        }

        /**
         * Get the repository module instance if initialized
         * @return Instance of the Repository module if initialized otherwise null
         */
        @JvmStatic
        fun peekInstance(): ServicesRepositoryInjector? {
            return instance
        }

        protected fun currentInstance(): ServicesRepositoryInjector? {
            return peekInstance()
        }

        /**
         * Get the repository module instance.
         * @return Instance of the Repository module
         * @throws IllegalStateException If instance is not available
         */
        @JvmStatic
        @Synchronized
        fun requireInstance(): ServicesRepositoryInjector {

            // Both reads of currentInstance happen under the companion lock, the same lock
            // initialize holds while it stores the instance.
            check(currentInstance() != null) { "DalreraServicesRepositoryInjector not initialized" }

            return currentInstance()!!

        }

        /**
         * Initialize the injector with all necessary configuration.
         * The initialization has to occur one time during the application start.
         * @param dalreraApplicationSettings Settings of the application.
         * @param securityTokenCallback security Token provider
         * @param config Configuration of the Services Core library
         * @param callback Callback of the application for Services core library
         */
        @JvmStatic
        @Synchronized
        fun initialize(
            @NonNull dalreraApplicationSettings: ClientConfig,
            @NonNull securityTokenCallback: LocalizedLabels,
            @NonNull config: DalreraServicesCoreConfig,
            @NonNull callback: DalreraServicesCoreCallback,
            sunDatabaseProvider: SunDatabaseProvider?
        ) {

            // Once an instance exists, later calls are ignored even with different arguments, so
            // the first configuration wins.
            if (currentInstance() == null) {

                // When a provider is given, an anonymous subclass overrides databaseProvider so
                // the lazy default is never built. In both branches isEnabledFlag comes from
                // config.enableUseApp and extras from config.remoteConfigDefaultsMap.
                val injector: ServicesRepositoryInjector =
                    if (sunDatabaseProvider != null) {
                        object : ServicesRepositoryInjector(
                            dalreraApplicationSettings,
                            securityTokenCallback,
                            config,
                            callback,
                            config.enableUseApp,
                            config.remoteConfigDefaultsMap
                        ) {
                            override val databaseProvider: SunDatabaseProvider
                                get() = sunDatabaseProvider
                        }
                    } else {
                        ServicesRepositoryInjector(
                            dalreraApplicationSettings,
                            securityTokenCallback,
                            config,
                            callback,
                            config.enableUseApp,
                            config.remoteConfigDefaultsMap
                        )
                    }

                (dalreraApplicationSettings.context.applicationContext as Application).registerActivityLifecycleCallbacks(
                    ExitReasonTracker(
                        dalreraApplicationSettings,
                        injector
                    )
                )

                // The task captures injector directly rather than going through the static
                // instance, so it works whether it runs before or after storeInstance.
                dalreraApplicationSettings.appExecutors.getDiskIO().execute { initDatabase(injector) }

                // Stored only after the tracker is registered and the database load is queued.
                storeInstance(injector)
            }
        }

        @AnyThread
        private fun initDatabase(injector: ServicesRepositoryInjector) {
            // This pre-load the database in a separate execution
            injector.databaseProvider.database
        }

        /**
         * Not synchronized itself; in this file it is only called from the synchronized
         * initialize.
         */
        protected fun storeInstance(injector: ServicesRepositoryInjector) {
            instance = injector
        }

    }

    /**
     * Kotlin's default lazy is synchronized, so each component is built at most once per injector
     * even when first accessed from several threads.
     */
    open val databaseProvider: SunDatabaseProvider by lazy {
        createDatabaseProvider(this)
    }

    open val wsRepository: PollRepository by lazy {
        createWsRepository(this)
    }

    open val stateHolder: IdentityRepository by lazy {
        createStateHolder(this)
    }

    /**
     * Building it also sets it as appInfo's repository, creating appInfo first if needed.
     */
    open val pushRepository: PushRepository by lazy {
        createPushRepository(this)
    }

    /**
     * Not open, unlike most of these properties, so subclasses cannot replace it.
     */
    val gateway: SunRepositoryBase by lazy {
        createGateway(this)
    }

    open val appInfo: ApplicationInfo2 by lazy {
        createAppInfo(this)
    }

    open val osInfo: OsInfo by lazy {
        createOsInfo(this)
    }

    open val preferences: NetworkInfo2 by lazy {
        createPreferences(this)
    }

    open val storage: DeviceInfo2 by lazy {
        createStorage(this)
    }

    open val serviceCenter: SunEventRepository by lazy {
        createServiceCenter(this)
    }

    /**
     * First access also builds stateHolder and pushRepository (and, through pushRepository,
     * appInfo) and makes the manager the listener of both.
     */
    open val sessionManager: AppSyncManager by lazy {
        createSessionManager(this)
    }

    open val sessionMonitor: UseAppScheduler by lazy {
        createSessionMonitor(this)
    }

    open val eventSource: LockManager by lazy {
        createEventSource(this)
    }

    /**
     * Built as an AppInfoReporter; creating it also creates wsRepository, whose status listener it
     * attaches.
     */
    open val statsReporter: StatsReporter by lazy {
        createStatsReporter(this)
    }

    private val tagsReporter: IntegrityTokenService by lazy {
        createTagsReporter(this)
    }

    /**
     * Exposes the application callback's dispatcher as the IntegrityCallback expected by
     * IntegrityTokenService.
     */
    class SecurityTokenAdapter(private val injector: ServicesRepositoryInjector) : IntegrityCallback {

        /**
         * Read on every access, so it returns whatever dispatcher the callback gives at that
         * moment, which may be null.
         */
        override val okHttpClient: OkHttpClient?
            get() = injector.dalreraServicesCoreCallback.getDispatcher()

    }

}

/**
 * Default provider, built only when initialize received no provider.
 */
private fun createDatabaseProvider(injector: ServicesRepositoryInjector): SunDatabaseProvider {
    return SunDatabaseProvider(injector.dalreraApplicationSettings)
}

private fun createWsRepository(injector: ServicesRepositoryInjector): PollRepository {
    // Extras values are turned into strings with toString(); null extras are passed on as null.
    return PollRepository(injector.dalreraApplicationSettings, injector, injector.extras?.mapValues { it.value.toString() }, injector.dalreraServicesCoreCallback)
}

private fun createStateHolder(injector: ServicesRepositoryInjector): IdentityRepository {
    return IdentityRepository(injector.dalreraApplicationSettings, injector)
}

private fun createPushRepository(injector: ServicesRepositoryInjector): PushRepository {
    val repository = PushRepository(injector.dalreraApplicationSettings, injector)
    injector.appInfo.setRepository(repository)
    return repository
}

private fun createStatsReporter(injector: ServicesRepositoryInjector): AppInfoReporter {
    val reporter = AppInfoReporter(injector.dalreraApplicationSettings.context)
    reporter.addListener(injector.wsRepository.statusListener)
    return reporter
}

private fun createTagsReporter(injector: ServicesRepositoryInjector): IntegrityTokenService {
    // Null app id or OS name is replaced by a fixed placeholder string, so AttestServiceConfig
    // always receives non-null values.
    val appId = injector.appInfo.buildBasicInfo().id ?: "missing_app_id"
    val os = injector.osInfo.createOs().name ?: "missing_os_name"
    val config = AttestServiceConfig(appId, os, injector.dalreraServicesCoreConfig.cloudProjectNumber)
    return IntegrityTokenService(injector.dalreraApplicationSettings, config, ServicesRepositoryInjector.SecurityTokenAdapter(injector))
}

private fun createSessionManager(injector: ServicesRepositoryInjector): AppSyncManager {
    val sm = AppSyncManager(injector.dalreraApplicationSettings, injector, injector.securityToken, injector.dalreraServicesCoreCallback)

    injector.stateHolder.setListener(sm)
    injector.pushRepository.setListener(sm)

    return sm
}

private fun createSessionMonitor(injector: ServicesRepositoryInjector): UseAppScheduler {
    return UseAppScheduler(injector.dalreraApplicationSettings, injector, injector.securityToken, injector.dalreraServicesCoreCallback)
}

private fun createAppInfo(injector: ServicesRepositoryInjector): ApplicationInfo2 {
    return ApplicationInfo2(injector.dalreraApplicationSettings.context)
}

private fun createOsInfo(injector: ServicesRepositoryInjector): OsInfo {
    return OsInfo(injector.dalreraApplicationSettings.context)
}

private fun createPreferences(injector: ServicesRepositoryInjector): NetworkInfo2 {
    return NetworkInfo2(injector.dalreraApplicationSettings.context, injector.dalreraServicesCoreCallback)
}

private fun createStorage(injector: ServicesRepositoryInjector): DeviceInfo2 {
    return DeviceInfo2(injector.dalreraApplicationSettings.context, injector.dalreraServicesCoreCallback)
}

private fun createServiceCenter(injector: ServicesRepositoryInjector): SunEventRepository {
    return SunEventRepository(injector.dalreraApplicationSettings, injector, injector.dalreraServicesCoreCallback)
}

private fun createGateway(injector: ServicesRepositoryInjector): SunRepositoryBase {
    return SunRepositoryBase(injector.dalreraApplicationSettings, injector)
}

/**
 * Returns GroupLockManager, which fills the LockManager-typed eventSource property.
 */
private fun createEventSource(injector: ServicesRepositoryInjector): GroupLockManager {
    return GroupLockManager(injector.dalreraApplicationSettings.context, injector)
}
