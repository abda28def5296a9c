/*
 * Holds one process-wide manager that is created through a Builder and then reached through
 * instance. build checks that settings, config and callback are all set. initialize then creates
 * the shared object only if none exists, so later builds are ignored. Constructing the manager
 * registers activity lifecycle callbacks on the Application. These callbacks forward the app's
 * first activity start and every activity stop to an InAppMsgContract, which is created lazily on
 * first use.
 */
package app.inappmessaging

import android.app.Activity
import android.app.Application
import app.activity.ActivityCounter
import app.client.ClientConfig
import util.isEduroam
import app.welbevia.data.WelbeViaDataServiceCallback
import app.welbevia.data.WelbeViaDataServiceConfig
import contract.InAppMsgContract
import manager.WelbeViaManager
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class InAppMessagingManager(private val settings: ClientConfig,
                            private val config: WelbeViaDataServiceConfig,
                            private val callback: WelbeViaDataServiceCallback) {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(InAppMessagingManager::class.java)
        /**
         * Written only inside the synchronized initialize, and stays null until the first
         * successful build.
         */
        private var sharedInstance: InAppMessagingManager? = null

        @Synchronized
        private fun initialize(clientBuilder: Builder) {
            // A second build with different arguments keeps the first instance and drops the new
            // values.
            if (sharedInstance == null) {
                sharedInstance = InAppMessagingManager(clientBuilder.clientSettings!!,
                        clientBuilder.clientConfig!!, clientBuilder.clientCallback!!)
            }
        }

        val instance: InAppMessagingManager
            get() {
                // Reading this before any builder's build() has run throws IllegalStateException.
                return sharedInstance ?: throw IllegalStateException("DalreraInAppMessaging not initialized")
            }

        class Builder {
            var clientSettings: ClientConfig? = null
                /**
                 * The setters are private, so values can only be set through the fluent methods
                 * below.
                 */
                private set
            var clientConfig: WelbeViaDataServiceConfig? = null
                private set
            var clientCallback: WelbeViaDataServiceCallback? = null
                private set

            fun build() {
                // The checks run in the order settings, config, callback, so only the first
                // missing value is reported.
                if (clientSettings == null) {
                    throw IllegalStateException("DalreraApplicationSettings should be set")
                } else if (clientConfig == null) {
                    throw IllegalStateException("DalreraInAppMessaging.build - WelbeViaDataServiceConfig must not be null")
                } else if (clientCallback == null) {
                    throw IllegalStateException("DalreraInAppMessaging.build - WelbeViaDataServiceCallback must not be null")
                }
                initialize(this)
            }

            fun settings(dalreraApplicationSettings: ClientConfig): Builder {
                clientSettings = dalreraApplicationSettings
                return  this
            }

            fun config(config: WelbeViaDataServiceConfig): Builder {
                clientConfig = config
                return  this
            }

            fun callback(callback: WelbeViaDataServiceCallback): Builder {
                clientCallback = callback
                return  this
            }
        }

        fun builder(): Builder {
            return Builder()
        }
    }


    private val lifecycleCallbacks = object : ActivityCounter() {
        override fun onActivityStarted(activity: Activity) {
            super.onActivityStarted(activity)
            // First started activity: the app has come to the foreground
            if (this.startedCount == 1) {
                if (activity.applicationContext.isEduroam()) {
                    getManager().onNewActivity()
                }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            // Runs on every activity stop, not just the last one. It creates the manager if
            // nothing has requested it yet.
            getManager().releaseLocks()
        }
    }

    /**
     * Throws ClassCastException if the applicationContext of the settings context is not an
     * Application.
     */
    init {
        (settings.context.applicationContext as Application).registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Gives the delegated property's JVM getter its own name, so it does not clash with the
     * explicit getManager() below.
     */
    @get:JvmName("lazyManager")
    private val manager: InAppMsgContract by lazy {
        WelbeViaManager(settings, config, callback)
    }

    fun getManager(): InAppMsgContract {
        return manager
    }
}
