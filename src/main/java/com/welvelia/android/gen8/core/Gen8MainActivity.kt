/*
 * Main screen that turns deep links from launch extras, intent data and in-app message buttons
 * into either a direct start of FipActivity or a Compose state value that Gen8App reads and later
 * clears. Errors from the session's ErrorManager are observed only between onResume and onPause,
 * and each is shown as a dialog chosen by its type. Each resume also asks Play services to install
 * the security provider, and failures it can resolve open a blocking dialog. On Android 13 and
 * later, notification permission is requested once the settings poll reports enough activity and
 * the config allows stats.
 */
package com.welvelia.android.gen8.core

import tracker.ActivityTracker
import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.welvelia.android.gen8.core.app.fip.FipActivity
import app.browse.DeepLink
import app.browse.DeepLinkStoreCallback
import dialog2.ConfirmDialog
import errors.AppError
import app.diagnostics.ErrorManager
import app.base.BaseApplication
import app.base.ResourceIds
import inapp.messages.ButtonAction
import inapp.messages.InAppMessage
import infoerrors.InformationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import app.error2.LoginException
import app.error2.LoginException.LoginError
import backgroundcheck.RestrictedException
import app.config4.ConfigHolder
import app.deeplink.DeepLinkRouter
import app.state.Gen8App
import app.servicescore.DeviceSettingsProvider
import systembars.rememberSystemBarsController
import app.theme3.Gen8Palette.isGen8InDarkTheme
import app.core.ActivityUtils

class Gen8MainActivity : BaseActivity(), ProviderInstaller.ProviderInstallListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(Gen8MainActivity::class.java)
    }

    /**
     * The deep link currently requested by the user, if any.
     */
    private var pendingDeepLink: DeepLink? by mutableStateOf(null)

    /**
     * Null values are ignored. The same instance is added in onResume and removed in onPause, so
     * removeObserver finds it again.
     */
    private val errorObserver = Observer<AppError?> {
        if (it != null) {
            showError(it)
        }
    }

    /**
     * Built on first use, but the resolver reads the session's store list on each lookup, so
     * results follow the current list rather than the list at creation.
     */
    private val storeResolver: DeepLinkStoreCallback by lazy { StoreSlugResolver() }

    /**
     * Set at the start of onCreate. onResume, onPause and showError all depend on it, so no code
     * path may reach them before onCreate.
     */
    private lateinit var errorProvider: ErrorManager

    /**
     * Every deep link parse in this activity goes through here, so all of them share the one lazy
     * resolver.
     */
    @JvmName("resolveStoreCallback") private fun getStoreResolver(): DeepLinkStoreCallback {
        return storeResolver
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before anything that observes or removes errors.
        errorProvider = (application as BaseApplication).sessionManager.errorManager

        applySecureWindowFlag()

        val launchedFromService = intent?.extras?.getBoolean("bkb.lal", false) ?: false

        // Gestion d'un deeplink intent
        val deeplink = intent?.getStringExtra("bks.ntr")
            ?.takeIf { it.isNotEmpty() }

        // The "bks.ntr" extra is parsed before setContent. A FIP-type link starts FipActivity at
        // once, and any other link lands in pendingDeepLink, which the first composition then
        // reads. An empty extra or a link that fails to parse is dropped without notice.
        if (deeplink != null) {
            val deepLink = DeepLink.parse(deeplink, getStoreResolver())
            if (deepLink != null) {
                handleDeepLink(deepLink)
            }
        }

        setContent {
            Gen8MainContent()
        }

        // Order matters: applyLaunchFlag reads the intent extras, and consumeIntentDeepLink may
        // then set intent to null. If the order were reversed, a routed URI would make the launch
        // flag read as false.
        applyLaunchFlag()
        requestNotificationPermission()
        consumeIntentDeepLink()
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    @Composable
    private fun Gen8MainContent() {
        val barsController = rememberSystemBarsController()
        val darkTheme = isGen8InDarkTheme()
        // Keyed on both values, so the status bar icons switch whenever the theme changes. For
        // example, a light theme gives dark icons.
        DisposableEffect(barsController, darkTheme) {
            barsController.setDarkIcons(!darkTheme)
            onDispose {
            }
        }

        val lineSelectionManager = (application as BaseApplication).sessionManager.lineSelectionManager
        val windowSizeClass = calculateWindowSizeClass(activity = this)
        // Reading the state here makes this composable recompose on every write. Gen8App's
        // consumed callback resets it to null.
        val deepLink = pendingDeepLink

        Gen8App(
            authenticationDataService = lineSelectionManager,
            windowSizeClass = windowSizeClass,
            deepLink = deepLink,
            onDeepLinkToNavigateToConsumed = { pendingDeepLink = null },
            welbeViaActionClickListener = { welbeVia, buttonAction ->
                handleInAppAction(welbeVia, buttonAction)
            }

        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, consumeIntentDeepLink would route the data of the intent the activity
        // was first started with.
        setIntent(intent)

        consumeIntentDeepLink()
    }

    /**
     * Routes the intent's data URI through DeepLinkRouter. Only when a link is found is the intent
     * cleared, so a later call cannot route the same URI twice. An intent with no matching URI
     * stays as it is.
     */
    private fun consumeIntentDeepLink() {
        // Gestion d'un deeplink intent
        val uri = intent?.data
        val deepLink = DeepLinkRouter.route(uri, getStoreResolver())

        if (deepLink != null) {
            intent = null

            handleDeepLink(deepLink)
        }
    }

    override fun onResume() {
        super.onResume()

        // Bound to this activity as lifecycle owner and removed again in onPause, so errors only
        // become dialogs while the activity is resumed.
        errorProvider.getFirstErrorLiveData().observe(this, errorObserver)

        try {
            // The result comes back through onProviderInstalled or onProviderInstallFailed on this
            // activity. Anything thrown synchronously is swallowed.
            ProviderInstaller.installIfNeededAsync(this, this)
        } catch (e: Throwable) {
            // Installer failures are ignored
        }
    }

    override fun onProviderInstalled() {

    }

    override fun onPause() {
        super.onPause()
        errorProvider.getFirstErrorLiveData().removeObserver(errorObserver)
    }

    /**
     * The installer's code only decides whether the error is user-resolvable.
     */
    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        try {
            val availability = GoogleApiAvailability.getInstance()
            if(availability.isUserResolvableError(errorCode)) {
                // This shadows the installer's code. From here on, the message and the resolution
                // intent are based on the device's current Play services status. For example,
                // SERVICE_DISABLED gives the disabled message, and any status not listed gives the
                // missing message.
                val errorCode = availability.isGooglePlayServicesAvailable(this)
                val intent = availability.getErrorResolutionPendingIntent(this, errorCode, 0)

                val title = getString(ResourceIds.playServicesErrorTitle)
                val errorMsg = when(errorCode) {
                    ConnectionResult.SERVICE_MISSING -> getString(ResourceIds.playServicesMissingMessage, getString(ResourceIds.appName))
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> getString(ResourceIds.playServicesUpdateMessage, getString(ResourceIds.appName))
                    ConnectionResult.SERVICE_DISABLED -> getString(ResourceIds.playServicesDisabledMessage, getString(ResourceIds.appName))
                    else -> getString(ResourceIds.playServicesMissingMessage, getString(ResourceIds.appName))
                }

                val dialog = ConfirmDialog.createMessageOnly(this, title, errorMsg)
                // The dialog cannot be cancelled, so OK, which sends the resolution intent, is the
                // only way to close it.
                dialog.setCancelable(false)
                dialog.setListener(ProviderErrorDialogCallback(intent))

                // The dialog is built either way but shown only if the activity is not finishing.
                if(!isFinishing) {
                    dialog.show()
                }
            } else {
                // Errors the user cannot resolve, and any exception while building the dialog,
                // both end in this no-op.
                onProviderInstallSkipped()
            }
        } catch(e: Exception) {
            onProviderInstallSkipped()
        }
    }

    private fun onProviderInstallSkipped() {

    }

    /**
     * The PendingIntent can be null when Play services has no resolution. In that case OK does
     * nothing, and a cancelled intent is also ignored.
     */
    private class ProviderErrorDialogCallback(private val intent: PendingIntent?) : ConfirmDialog.ConfirmDialogListener {
        override fun onOkClicked() {
            try {
                intent?.send()
            } catch (e: PendingIntent.CanceledException) {
                // Error intent request trash
            }
        }
    }

    /**
     * The error is removed from the manager before anything else, so the same error is not
     * delivered to the observer again.
     */
    private fun showError(anyError: AppError) {
        errorProvider.removeError(anyError)
        // If a dialog is already showing for an error that BaseActivity.areSameError treats as the
        // same, nothing changes. Otherwise the current dialog is dismissed and a new one replaces
        // it.
        if (getDialog()?.isShowing == true && BaseActivity.areSameError(getPendingError(), anyError) ) {
            // Already showing
            return
        }

        dismissDialog()

        // Error types not listed here are removed and dismiss any open dialog, but show nothing.
        when (anyError) {
            is LoginException -> anyError.getType().let { loginError ->
                when (loginError) {
                    is LoginError.BadCountry -> {
                        BaseActivity.reportError(this, anyError)
                    }

                    is LoginError.AccountLocked,
                    is LoginError.BadCredential,
                    is LoginError.BadLogin,
                    is LoginError.BadPassword,
                    is LoginError.PasswordReset -> {
                        BaseActivity.showErrorDialog(this, anyError)
                    }
                    is LoginError.AccountNotAvailable -> {
                        BaseActivity.showMessageDialog(this, anyError, getString(ResourceIds.loginServerErrorMessage))
                    }
                    is LoginError.GetTokenError -> {
                        // For token errors, the dialog shows the developer info text instead of a
                        // fixed message.
                        BaseActivity.showMessageDialog(this, anyError, ActivityUtils.getDeveloperInfo(this).toString())
                    }
                    is LoginError.GetTokenF5Error -> {
                        BaseActivity.showMessageDialog(this, anyError, getString(ResourceIds.tokenRefreshErrorMessage))
                    }
                }
            }
            is RestrictedException -> {
                BaseActivity.showPromoDialog(this)
            }

            is InformationException -> {
                BaseActivity.showInfoDialog(this, anyError.detail)
            }

        }


    }

    /**
     * Runs only on API 33 and later, and only while POST_NOTIFICATIONS is not granted. The config
     * is read on IO, and the poll is observed on Main.
     */
    private fun requestNotificationPermission() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            CoroutineScope(Dispatchers.IO).launch {
                val canSendStats = ConfigHolder.INSTANCE.config.canSendStats()
                if(canSendStats) {
                    withContext(Dispatchers.Main) {
                        val pollData = DeviceSettingsProvider.getSettings().pollLiveData
                        pollData.observe(this@Gen8MainActivity) { poll ->
                            val activityCount = poll.activityCount
                            // Only the first poll value is used per call. This removes every
                            // observer this activity has on pollData, not only this one.
                            pollData.removeObservers(this@Gen8MainActivity)
                            // Ask only once the user has been active a few times
                            if (activityCount >= 3) {
                                // For example, an activity count of 2 asks nothing this time,
                                // while 3 or more requests the permission 500 ms later with
                                // request code 0.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
                                }, 500L)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun handleInAppAction(
        welbeVia: InAppMessage,
        buttonAction: ButtonAction,
    ) {
        // A value in an Other action that is not a deep link is passed to ActivityUtils.openStore.
        // A notification authorization action calls ActivityTracker.pauseActivity. Every other
        // action is ignored.
        when (buttonAction) {
            is ButtonAction.Other -> {
                // When the value doesn't resolve to a deep link, it goes to
                // ActivityUtils.openStore instead.
                val deepLink = DeepLink.parse(buttonAction.value, getStoreResolver())
                if (deepLink != null) {
                    handleDeepLink(deepLink)
                } else {
                    ActivityUtils.openStore(this, buttonAction.value)
                }
            }

            is ButtonAction.NotifAuthorizationAction -> {
                ActivityTracker.pauseActivity(this)
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Applies a deep link to the activity.
     *
     * @param deepLink The deep link to apply.
     */
    private fun handleDeepLink(deepLink: DeepLink) {
        // The four TV and FIP variants start FipActivity. The plain DirectTvDeepLink carries no
        // extras, and the others carry an EPG id, a service id, or a content id with universe.
        // Every other link is stored for Compose to handle.
        when (deepLink) {
            is DeepLink.DirectTvDeepLink -> {
                startActivity(Intent(this, FipActivity::class.java))
            }

            is DeepLink.DirectTvByEpgIdDeepLink -> {
                val intent = Intent(this, FipActivity::class.java)
                intent.putExtras(FipActivity.buildEpgIdArguments(deepLink.channelEpgId))
                startActivity(intent)
            }

            is DeepLink.DirectTvByServiceIdDeepLink -> {
                val intent = Intent(this, FipActivity::class.java)
                intent.putExtras(FipActivity.buildServiceIdArguments(deepLink.channelServiceId))
                startActivity(intent)
            }

            is DeepLink.FipDeepLink -> {
                val intent = Intent(this, FipActivity::class.java)
                val args = FipActivity.buildContentIdArguments(
                    deepLink.contentId,
                    deepLink.universe
                )
                intent.putExtras(args)
                startActivity(intent)
            }

            else -> {
                // Pour les autres scénarios, c'est géré à partir du compose
                pendingDeepLink = deepLink
            }

        }
    }

    /**
     * The signed-in account has no line allowed to use the app (NoAuthorizedLineScreen): it is
     * signed out and the login screen opens, for another account.
     */
    fun handleNoAuthorizedLine() {
        launchSessionSetup()
    }

    /** Handles reminder settings deep link */
    fun onNoDeepLink() {
        // The value is assigned straight to the Compose state, so it never goes through
        // handleDeepLink's FipActivity branches.
        pendingDeepLink = DeepLink.ReminderSettingsDeepLink
    }

    /**
     * A true "bkb.lal" extra gives setSkipStop(false). A missing or false extra, or a null intent,
     * gives setSkipStop(true).
     */
    private fun applyLaunchFlag() {
        val restLaunch = intent?.extras?.getBoolean("bkb.lal", false) ?: false

        (application as BaseApplication).setSkipStop(!restLaunch)
    }

    /**
     * Sets the developer mode for the app.
     *
     * @param enable The new developer mode status.
     * @param resetDeveloperMode Also resets the developer settings.
     */
    fun setDeveloperMode(enable: Boolean, resetDeveloperMode: Boolean = false) {

        // The reset runs in NonCancellable, so it completes even if the scope is cancelled.
        // restartApp on Main runs only after the reset returns.
        CoroutineScope(Dispatchers.IO).launch {
            withContext(NonCancellable) {
                // Réinitialise les paramètres de l'application
                (application as BaseApplication).resetAppData(enable, resetDeveloperMode)
            }

            withContext(Dispatchers.Main) {
                restartApp()
            }
        }
    }

    /**
     * Each lookup reads the session's current store list and returns the id of the first matching
     * store, or null when none matches.
     */
    private inner class StoreSlugResolver() : DeepLinkStoreCallback {
        override fun replayStoreId(slugifiedName: String): String? {
            val appContainer = (application as BaseApplication).sessionManager
            val stores = appContainer.stores.value

            val store = stores.firstOrNull {
                // Replay lookups match type "replay" only.
                it.type == "replay" && it.slugifiedName == slugifiedName
            }

            return store?.id
        }

        override fun vodStoreId(slugifiedName: String): String? {
            val appContainer = (application as BaseApplication).sessionManager
            val stores = appContainer.stores.value
            val store = stores.firstOrNull {
                (it.type == "vod" || it.type == "svod") && it.slugifiedName == slugifiedName
            }

            return store?.id
        }
    }
}
