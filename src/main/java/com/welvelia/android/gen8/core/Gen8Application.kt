/*
 * Base Application class that links the process moving between foreground and background to
 * starting and stopping services, and that checks the account's authorized lines. onCreate
 * registers the class as an observer of ProcessLifecycleOwner, so onStart calls resumeServices and
 * onStop calls stopServicesIfIdle. Subclasses supply the ServiceContainer, settings and feature
 * flags through abstract methods. On resume, when remote control is enabled, a Wi-Fi listener
 * starts remote control when the network connects and stops it when the network drops. Unless
 * skipNextStart is set, resume also runs the authorized-line check on an IO coroutine, which
 * reports through ErrorEvent or RestrictedModeChangedEvent on the event bus and limits repeats of
 * the restricted-mode notice using two "settings" preference entries.
 */
package com.welvelia.android.gen8.core

import android.annotation.TargetApi
import android.app.Application
import android.content.Intent
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import coil.ImageLoader as AppConfiguration
import coil.ImageLoaderFactory as ConfigurationProvider
import app.client.ServiceLocator as SettingsProvider
import com.dalrera.android.services.common.api.data.DataResult
import com.welvelia.android.gen8.core.app.radio.RadioService
import com.welvelia.android.gen8.core.app.remote.RemoteControlService
import app.remote.log.RemoteEventLogger as WifiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.settings3.TextLinkHelper as AppSettings
import app.settings3.RemoteConfig
import rd.R
import rd.SessionState
import rh.PlayerHelper
import td.RestrictedMode
import td.SetupError
import th.AnalyticsTracker
import th.SessionHelper
import app.playback.AppController as ServiceContainer
import xf.ErrorEvent
import xf.RestrictedModeChangedEvent
import account.AccountManager2 as AccountHelper
import app.settings5.NetworkMonitor as WifiMonitor

abstract class Gen8Application : Application(), DefaultLifecycleObserver, ConfigurationProvider {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(Gen8Application::class.java)
    }

    /**
     * Store restricted mode and count how many times in a row the same mode was stored
     */
    private fun storeRestrictedMode(mode: RestrictedMode) {
        val preferenceStore = SettingsProvider.getService(this)

        // get last stored restricted mode
        val lastRestrictedMode = preferenceStore.getString(
                "settings",
                "dialog_restricted_mode_last",
                null
        )?.let {
            // An empty stored string is treated the same as no stored value, so the comparison
            // below sees null.
            if (it.isNotEmpty()) {
                RestrictedMode.valueOf(it)
            } else null
        }

        // update stored value + count
        preferenceStore.putString(
                "settings",
                "dialog_restricted_mode_last",
                mode.toString()
        )
        // The count goes up only when the new mode equals the previous mode read above, so that
        // read must come before putString overwrites it. Any change of mode restarts the count at
        // 1.
        preferenceStore.putInt(
                "settings",
                "dialog_restricted_mode_count",
                if (lastRestrictedMode == mode) {
                    1 + preferenceStore.getInt(
                            "settings",
                            "dialog_restricted_mode_count", 0
                    )
                } else  1
        )
    }

    /**
     * Should show restricted mode notification? The notification will be shown if last stored
     * restricted mode equals current mode and counter is inferior to 3 or if current mode is
     * different than last stored mode
     */
    private fun shouldShowRestrictedDialog(mode: RestrictedMode): Boolean {
        // compare current restricted mode with last one stored
        val preferenceStore = SettingsProvider.getService(this)
        // get last stored restricted mode
        val lastRestrictedMode = preferenceStore.getString(
                "settings",
                "dialog_restricted_mode_last",
                null
        )?.let {
            if (it.isNotEmpty()) {
                RestrictedMode.valueOf(it)
            } else null
        }

        // A mode that differs from the stored one, or no stored mode at all, always allows the
        // notice. The same mode allows it only while its count is below 3.
        return if (lastRestrictedMode == mode) {
            preferenceStore.getInt(
                    "settings",
                    "dialog_restricted_mode_count", 0
            ) < 3
        } else true
    }

    abstract fun isDeviceSupported(): Boolean

    abstract fun getServiceContainer() : ServiceContainer

    abstract fun getSessionState(): SessionState

    abstract fun getAppSettings(): AppSettings

    abstract fun getBrandName(): String

    abstract fun getAppVersionName(): String

    fun getAppPackageName(): String {
        return packageName
    }

    abstract fun getRemoteConfig(): RemoteConfig

    /**
     * resumeServices consumes this flag: when it is true, the next foreground start skips the
     * authorized-line check once and then clears the flag.
     */
    private var skipNextStart: Boolean = false
    private var resetInProgress: Boolean = false

    private val accountListener: AccountHelper.AccountListener = NoOpAccountListener()

    override fun newImageLoader(): AppConfiguration {
        return AppConfiguration.Builder(this).also {
            it.crossfade(true)
        }.build()
    }

    @TargetApi(28)
    protected fun configureAndroidP() {
    }

    override fun onCreate() {
        // Observing ProcessLifecycleOwner makes onStart and onStop fire when the whole process
        // enters the foreground or background, not once per activity.
        super.onCreate()

        // Initialize ProcessLifeCycleOwner to know about application is in foreground or not
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    abstract fun onAppInitialized()

    private fun resumeServices() {

        // Wi-Fi monitoring, and through wifiListener remote control, is active only while the
        // setting is on and the app is in the foreground. stopServicesIfIdle undoes these steps.
        if (isRemoteControlEnabled()) {
            // Set wifi listener on app start
            getServiceContainer().getWifiMonitor().addListener(wifiListener)
            getServiceContainer().getWifiMonitor().start()
        }

        if (skipNextStart) {
            skipNextStart = false
        } else {
            checkIfHaveAuthorizedLinesAndRefreshUserData()
        }
    }

    private fun stopServicesIfIdle() {

        // This mirrors resumeServices: remote control is stopped and the Wi-Fi monitor is stopped
        // and detached only when the setting is on.
        if (isRemoteControlEnabled()) {
            stopRemoteControl()

            getServiceContainer().getWifiMonitor().stop()
            getServiceContainer().getWifiMonitor().removeListener(wifiListener)
        }

        getServiceContainer().getTaskScheduler().onApplicationStopped()

        // Stop radio service only when not playing
        if (!getServiceContainer().getPlayer().isPlaying() && !PlayerHelper.isActive(getServiceContainer().getPlayer())) {
            stopService(Intent(this, RadioService::class.java))
        }
    }

    fun setSkipNextStart(skipNext: Boolean) {
        this.skipNextStart = skipNext
    }

    fun checkIfHaveAuthorizedLinesAndRefreshUserData(forceRefresh: Boolean = true) {
        // The work runs on a new IO coroutine, so the caller returns at once and results arrive
        // only as event-bus posts. forceRefresh is passed on to refreshUserData.
        CoroutineScope(Dispatchers.IO).launch {
            val authorizedLinesParser = getServiceContainer().getAuthorizedLinesParser()
            val accountRepository = getServiceContainer().getAccountRepository()
            val authLines = accountRepository.getAuthorizedLines()
            // With no authorized lines, the setup error is tracked and posted, and the
            // restricted-mode check is skipped.
            if (authLines.isEmpty()) {
                AnalyticsTracker.trackSetupError(this@Gen8Application, SetupError.NoAuthorizedLine)
                getServiceContainer().getEventBus().post(ErrorEvent(SetupError.NoAuthorizedLine))
            } else {
                val authorizedLinesState = authorizedLinesParser.checkAuthorizedLines(authLines)
                // Only a Success result builds and applies the config and refreshes user data. A
                // Failure has its error tracked and posted. The restricted-mode check runs after
                // either result.
                if (authorizedLinesState is DataResult.Success) {
                    val config = authorizedLinesParser.buildConfig(authorizedLinesState.result)
                    authorizedLinesParser.applyConfig(this@Gen8Application, config)

                    // refresh user data
                    getServiceContainer().refreshUserData(forceRefresh)

                } else if (authorizedLinesState is DataResult.Failure) {
                    AnalyticsTracker.trackSetupError(this@Gen8Application, authorizedLinesState.error)
                    getServiceContainer().getEventBus().post(ErrorEvent(authorizedLinesState.error))
                }
                val restrictedMode = authorizedLinesParser.getRestrictedMode(authLines)
                // Notify restricted mode when its dialog should be shown
                if (restrictedMode != null && shouldShowRestrictedDialog(restrictedMode)) {
                    storeRestrictedMode(restrictedMode)
                    getServiceContainer().getEventBus().post(RestrictedModeChangedEvent(restrictedMode))
                }
            }
        }
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    suspend fun reset(keepCredentials: Boolean, resetDeveloperMode: Boolean = false) {
        // NonCancellable lets the tracking, session clearing and container reset finish even if
        // the calling coroutine is cancelled partway through.
        withContext(NonCancellable) {
            AnalyticsTracker.trackEvent(
                getString(R.string.gen8_event_on_reset),
                if (keepCredentials) {
                    "keep"
                } else {
                    "erase"
                }
            )
            // The session is cleared before the container reset only when credentials are being
            // erased.
            if (!keepCredentials) {
                // Clear session if keep credentials is disabled
                SessionHelper.clearSession(this@Gen8Application)
            }
            getServiceContainer().reset(keepCredentials, resetDeveloperMode)
        }
    }

    private fun startRemoteControl() {
        getServiceContainer().getRemoteControlManager().start(RemoteControlService::class.java)
    }

    private fun stopRemoteControl() {
        getServiceContainer().getRemoteControlManager().stop()
    }

    @Suppress("EXPERIMENTAL_API_USAGE")
    suspend fun disconnect() {
        // Unlike reset, disconnect always clears the session, also under NonCancellable.
        withContext(NonCancellable) {
            SessionHelper.clearSession(this@Gen8Application)
            getServiceContainer().disconnect()
        }
    }

    /**
     * Return if remote control setting is enabled or not
     *
     * @return true if remote control is enabled
     */
    abstract fun isRemoteControlEnabled(): Boolean

    /**
     * Return application account listener
     *
     * @return [NoOpAccountListener] instance
     */
    protected fun getAccountListener() : AccountHelper.AccountListener {
        return accountListener
    }

    /**
     * Wifi listener
     * Starts remote control when wifi connects and stops it when wifi disconnects
     */
    private val wifiListener: WifiMonitor.NetworkListener = object : WifiMonitor.NetworkListener {
        // Each callback logs the new connection state before stopping or starting remote control.
        // The network name and signal strength are ignored.
        override fun onDisconnected() {
            // Update wifi state
            WifiState.logWifiConnection(false)
            stopRemoteControl()
        }

        override fun onConnected(wifiName: String, signalStrength: Int) {
            // Update wifi state
            WifiState.logWifiConnection(true)
            startRemoteControl()
        }
    }

    fun setResetInProgress(inProgress: Boolean) {
        this.resetInProgress = inProgress
    }

    override fun onStart(owner: LifecycleOwner) {
        resumeServices()
    }

    override fun onStop(owner: LifecycleOwner) {
        stopServicesIfIdle()
    }
}
