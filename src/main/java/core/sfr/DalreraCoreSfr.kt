/*
 * Holds one process-wide instance, built through Builder and read through getInstance. The
 * instance opens a database in its constructor and lazily creates the splash, cross-reference,
 * more-info and cache-cleaning services on top of it. Constructing it registers activity lifecycle
 * callbacks on the Application. When the first activity starts, cached splash data and fetch
 * failures are cleared; when the last one stops, a background fetch for the enabled features is
 * queued, and both actions require ConsentChecks.check to pass.
 */
package core.sfr

import android.app.Activity
import android.app.Application
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import app.activity.ActivityCounter
import app.client.ClientConfig
import cdn.sync.ApplicationRepository
import cdn.sync.CdnSyncConfig
import cdn.sync.SplashCacheCleaner
import cdn.sync.SplashRepository
import cdn.sync.SupportReporter
import com.dalrera.android.services.core.sfr.database.CdnDatabaseDataServiceImpl
import com.dalrera.android.services.core.sfr.worker.CoreSfrWorker
import support.ConsentChecks
import api.ApplicationSource
import api.FaqHelper
import api.CacheCleaner
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class DalreraCoreSfr private constructor(
    private val settings: ClientConfig,
    private val config: CoreSfrConfig,
    val callback: CoreSfrCallback
) {

    companion object {

        private val LOG = LoggerFactory.getLogger(DalreraCoreSfr::class.java)

        private var _instance: DalreraCoreSfr? = null

        fun getInstance(): DalreraCoreSfr {
            // Throws IllegalStateException with this message when called before Builder.build has
            // run.
            return _instance ?: checkNotNull(_instance) { "Contoso Core not initialized" }
        }

        fun builder(): Builder {
            return Builder()
        }

        /**
         * The !! operators cannot fail when reached from build, which checks both values first.
         * Each call constructs a new instance, whose init block registers its own set of lifecycle
         * callbacks.
         */
        private fun initialize(builder: Builder) {
            _instance = DalreraCoreSfr(
                settings = builder.settings!!,
                config = builder.config!!,
                callback = builder.callback ?: DefaultCoreSfrCallback()
            )
        }

        /**
         * Overrides nothing, so it relies only on the interface's default members.
         */
        private class DefaultCoreSfrCallback : CoreSfrCallback
    }

    /**
     * The lazy services refer to database, which is declared below; this works because they are
     * created only on first access, after construction has finished.
     */
    val fetchService: SplashRepository by lazy {
        SplashRepository(settings, database, callback)
    }

    val crossRefService: ApplicationSource by lazy {
        ApplicationRepository(settings, database, fetchService)
    }

    val moreInfoService: FaqHelper by lazy {
        SupportReporter(settings, callback)
    }

    val splashDataService: CacheCleaner by lazy {
        SplashCacheCleaner(settings, database)
    }

    /**
     * Created and initialised eagerly, before the init block registers callbacks, so the database
     * exists before any callback or lazy service can use it.
     */
    private val database: CdnDatabaseDataServiceImpl = CdnDatabaseDataServiceImpl(settings).apply { initDatabase() }

    private val cdnSyncConfig: CdnSyncConfig by lazy {
        CdnSyncConfig(settings, database, fetchService)
    }

    init {
        (settings.context.applicationContext as Application).registerActivityLifecycleCallbacks(SfrActivityLifecycleCallbacks())
    }

    private inner class SfrActivityLifecycleCallbacks : ActivityCounter() {

        private val logger: Logger = LoggerFactory.getLogger(SfrActivityLifecycleCallbacks::class.java)

        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)
            // startedCount is read after the superclass handler runs, and a value of 1 is taken as
            // the app entering the foreground.
            if (this.startedCount == 1) {
                // application did enter foreground
                onEnterForeground(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            // A value of 0 after the superclass handler means no started activity remains.
            if (this.startedCount == 0) {
                // application will leave foreground
                onLeaveForeground(activity)
            }
        }

        private fun onEnterForeground(activity: Activity) {
            // The cast inside holds because splashDataService is always built as a
            // SplashCacheCleaner.
            if (ConsentChecks.check(activity.applicationContext)) {
                (splashDataService as SplashCacheCleaner).clearSplashCache()
                fetchService.clearFailure()
            }
        }

        private fun onLeaveForeground(activity: Activity) {
            // Work is queued only if at least one flag is set, and the same three flags are passed
            // on to the worker.
            val onlineFetchEnabled = config.isSplashFetchingEnabled || config.isCrossRefFetchingEnabled || config.isMoreInfoFetchingEnabled
            if (ConsentChecks.check(activity.applicationContext) && onlineFetchEnabled) {
                val workRequest = CoreSfrWorker.createWorkRequest(
                    config.isSplashFetchingEnabled,
                    config.isCrossRefFetchingEnabled,
                    config.isMoreInfoFetchingEnabled
                )
                // With KEEP, a request under this unique name is dropped while earlier work of
                // that name is still pending or running, so repeated backgrounding does not stack
                // fetches.
                WorkManager.getInstance((settings.context)).enqueueUniqueWork(
                    "fetch_worker",
                    ExistingWorkPolicy.KEEP,
                    workRequest
                )
            }
        }
    }

    class Builder {
        var settings: ClientConfig? = null
            private set

        var callback: CoreSfrCallback? = null
            private set

        var config: CoreSfrConfig? = null
            private set

        fun settings(dalreraApplicationSettings: ClientConfig): Builder {
            this.settings = dalreraApplicationSettings
            return this
        }

        fun callback(coreSfrCallback: CoreSfrCallback): Builder {
            this.callback = coreSfrCallback
            return this
        }

        fun config(coreSfrConfig: CoreSfrConfig): Builder {
            this.config = coreSfrConfig
            return this
        }

        /**
         * Returns nothing, so the result is read through getInstance. Throws IllegalStateException
         * if settings or config was never set.
         */
        fun build() {

            check(settings != null) { "DalreraCoreSfr.build - DalreraApplicationSettings must not be null" }
            check(config != null) { "DalreraCoreSfr.build - CoreSfrConfig must not be null" }
            initialize(this)
        }
    }
}
