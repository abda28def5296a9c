/*
 * Ties the app's foreground and background transitions to network monitoring, remote control and
 * user-data refresh. onCreate loads the native library and registers this class with
 * ProcessLifecycleOwner, so app-wide onStart runs onStarted and onStop runs shutdownServices. When
 * the app is in the foreground, networkListener connects remote control when a network connects
 * and disconnects it when the network drops. When the app goes to the background, the listener is
 * removed, remote control is stopped, and the playback service is stopped unless the player is
 * playing or buffering. Subclasses supply the session manager, config, link helper and service
 * class that these steps use.
 */
package app.base

import account.AccountManager2
import android.app.Application
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.core.AnalyticsEvents
import app.core.WorkScheduler
import app.error2.ErrorCode
import app.playback.AppComponent
import app.player.ExoMediaPlayer
import androidx.media3.common.Player
import app.remote.log.RemoteEventLogger
import app.settings3.RemoteConfig
import app.settings3.TextLinkHelper
import app.settings5.NetworkMonitor.NetworkListener
import com.welvelia.android.gen8.core.app.remote.RemoteControlService
import coil.ImageLoader
import coil.ImageLoaderFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseApplication : Application(), ImageLoaderFactory, DefaultLifecycleObserver {
    private var skipStop = false
    abstract val appId: String
    abstract val appVersion: String
    abstract val sessionManager: AppComponent
    abstract val settings: RemoteConfig
    abstract val wifiService: TextLinkHelper
    abstract fun getServiceClass(): Class<*>?
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this).crossfade(true).build()
    }

    /**
     * Runs on the IO dispatcher, so the caller returns at once. If fetchAscId yields null, nothing
     * else happens. Otherwise the privacy-session update runs in its own scope, concurrently and
     * without being awaited, while user data is refreshed. Changes seen by the tracker are logged
     * as an event and cleared before USER_DATA_CHANGED is reported.
     */
    fun checkIfHaveAuthorizedLinesAndRefreshUserData(refreshUserData: Boolean = true) {
        CoroutineScope(Dispatchers.IO).launch {
            sessionManager.lineSelectionManager.fetchAscId() ?: return@launch
            CoroutineScope(Dispatchers.IO).launch { sessionManager.lineSelectionManager.updatePrivacySessions() }
            sessionManager.refreshUserData(refreshUserData)
            if (sessionManager.dataChangeTracker.hasChanges()) {
                AnalyticsEvents.trackEvent(getString(ResourceIds.event_user_data_changed))
                sessionManager.dataChangeTracker.clearChanges()
                sessionManager.errorHandler.handle(ErrorCode.USER_DATA_CHANGED)
            }
        }
    }

    /**
     * NonCancellable makes worker cancellation and data clearing run to the end even if the
     * calling coroutine is cancelled partway.
     */
    suspend fun clearUserData() {
        withContext(NonCancellable) {
            WorkScheduler.cancelWorkers(this@BaseApplication)
            sessionManager.clearUserData()
        }
    }

    /**
     * keep=true logs "keep" and leaves scheduled workers running. keep=false logs "erase" and
     * cancels them first. The session manager resets in both cases, inside NonCancellable.
     */
    suspend fun resetAppData(keep: Boolean, deepReset: Boolean = false) {
        withContext(NonCancellable) {
            AnalyticsEvents.trackAction(
                getString(ResourceIds.event_reset_app_data),
                if (keep) "keep" else "erase"
            )
            if (keep.not()) {
                WorkScheduler.cancelWorkers(this@BaseApplication)

            }
            sessionManager.resetAppData(keep, deepReset)
        }
    }

    /**
     * The listener is removed before the playback check, so a late onConnected cannot restart
     * remote control once the app is in the background.
     */
    private fun shutdownServices() {
        /*STOP REMOTE CONTROL*/
        resetWifiListener()

        sessionManager.observeStatus(true)

        /*STOP SERVICE WHEN NOTHING IS PLAYING OR PAIRING*/
        if (sessionManager.fallbackPlaybackManager.run { isPlaying.not() && isPairing.not() }) {
            val intent = Intent(this, getServiceClass())
            stopService(intent)
        }
        wifiService.refreshLink()
    }

    private fun onStarted() {
        registerWifiListener()
        // A pending skip request consumes one refresh
        if (skipStop) skipStop = false
        else checkIfHaveAuthorizedLinesAndRefreshUserData()
        wifiService.onAction(this)
    }

    private fun startRemoteControl() = sessionManager.remoteControl.connect(RemoteControlService::class.java)
    /**
     * The listener is added before register(). resetWifiListener undoes these steps in reverse
     * order.
     */
    private fun registerWifiListener() = sessionManager.networkMonitor.run {
        addListener(networkListener)
        register()
    }

    private fun stopRemoteControl() = sessionManager.remoteControl.disconnect()
    /**
     * Remote control is disconnected first, then monitoring stops and the listener is detached.
     */
    private fun resetWifiListener() = sessionManager.networkMonitor.run {
        stopRemoteControl()
        unregister()
        removeListener(networkListener)
    }

    /**
     * The library loads before any other startup step, and a missing library throws
     * UnsatisfiedLinkError here. Observing the process lifecycle means onStart and onStop follow
     * the app as a whole, not single activities.
     */
    override fun onCreate() {
        System.loadLibrary("sqlcipher")
        super<Application>.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) = onStarted()
    override fun onStop(owner: LifecycleOwner) = shutdownServices()

    // Intentionally empty.
    protected fun setUp() {
    }

    fun setSkipStop(skip: Boolean) {
        skipStop = skip
    }

    fun getAppPackageName(): String {
        return packageName
    }

    /**
     * [NetworkListener] implementation.
     */
    private val networkListener: NetworkListener = object : NetworkListener {
        override fun onDisconnected() {
            RemoteEventLogger.logWifiConnection(false)
            stopRemoteControl()
        }

        override fun onConnected(ssid: String, rssi: Int) {
            RemoteEventLogger.logWifiConnection(true)
            startRemoteControl()
        }
    }

    /**
     * Both callbacks ignore their arguments and do nothing.
     */
    protected val accountListener: AccountManager2.AccountListener = AccountListener()
    private class AccountListener : AccountManager2.AccountListener {
        override fun onAccountAdded(accountType: String, login: String) = Unit
        override fun onAccountRemoved(accountType: String, login: String) = Unit
    }

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others in this scope.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(BaseApplication::class.java)
    }
}

/** The player is preparing a stream (buffering before it plays). */
private val ExoMediaPlayer.isPairing: Boolean get() = currentState == Player.STATE_BUFFERING

