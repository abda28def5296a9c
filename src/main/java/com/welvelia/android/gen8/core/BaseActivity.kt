/*
 * Provides a base activity that handles night-mode theme changes, cast route discovery, SMS
 * one-time-code results, notification-permission analytics, logout and app restart for its
 * subclasses. Companion helpers build confirm dialogs, store the dialog and the error behind it on
 * the activity, and route button presses through listener classes to the logout, retry or settings
 * paths. Media routing follows the lifecycle: onCreate builds the router, selector and callback,
 * onStart asks for discovery, onStop re-registers without flags, and onDestroy removes the
 * callback. A cast provider is added in onResume and removed in onPause. Both
 * onConfigurationChanged and onResume track night-mode bits in lastUiMode, and either can call
 * onThemeChanged.
 */
package com.welvelia.android.gen8.core

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import app.base.BaseApplication
import base.R
import app.catalog.CatalogViewModel
import com.google.android.gms.cast.framework.CastContext
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welvelia.android.gen8.core.app.account.LoginActivity
import com.welvelia.android.gen8.core.app.cast.CastHelpProvider
import app.core.ActivityUtils
import app.core.AnalyticsEvents
import app.core.PlayServicesChecker
import app.core.SmsCodeParser
import dialog2.ConfirmDialog
import app.display.ResourceHelper
import app.error2.LoginException
import app.error2.PlaybackException2
import errors.AppError
import faq.FaqHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.ui.theme.ThemeViewModel
import java.util.concurrent.Executors
import kotlin.system.exitProcess

abstract class BaseActivity : AppCompatActivity(), FaqHelper.Listener {

    /**
     * Error behind the currently held dialog; set by showErrorDialog and showMessageDialog,
     * cleared by dismissDialog, and read by subclasses through getPendingError.
     */
    private var pendingError: AppError? = null

    /**
     * Night-mode bits last applied; null until the first onResume or an accepted configuration
     * change, so the first resume never triggers a theme change.
     */
    private var lastUiMode: Int? = null

    private var dialog: Dialog? = null

    /**
     * Non-null only between onResume and onPause, which add it to and remove it from the
     * MediaRouter.
     */
    private var castProvider: CastHelpProvider? = null

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(BaseActivity::class.java)

        /**
         * One background thread shared by every BaseActivity instance, passed to
         * CastContext.getSharedInstance for its asynchronous setup.
         */
        private val castExecutor = Executors.newSingleThreadExecutor()

        /**
         * Used by showErrorDialog; it overrides only onOkClicked, which records a logout action
         * and clears the session through launchSessionSetup.
         */
        class LogoutDialogListener(
            private val activity: BaseActivity
        ) : ConfirmDialog.ConfirmDialogListener {

            override fun onOkClicked() {
                val logEvent = activity.getString(R.string.AE_CORE_LOGOUT)
                val displayMsg = activity.getString(R.string.AE_INFO_LOGOUT_DISPLAY)
                AnalyticsEvents.trackAction(logEvent, displayMsg)
                activity.launchSessionSetup()
            }
        }

        /**
         * Attached by showInfoDialog; pressing OK records the permission-manage action and opens
         * the app's system settings page.
         */
        class LogoutConfirmListener(
            private val activity: BaseActivity
        ) : ConfirmDialog.ConfirmDialogListener {

            override fun onOkClicked() {
                AnalyticsEvents.trackAction(activity.getString(R.string.AE_CORE_ACCOUNT_PERMISSION_MANAGE))
                ActivityUtils.openAppSettings(activity)
            }
        }

        /**
         * Wires the promo dialog to RetryDialogListener, so cancelling it reaches the activity's
         * onDialogRetry hook; OK has no handler here.
         */
        fun showPromoDialog(activity: BaseActivity) {
            ConfirmDialog.createWithOkAndCancel(
                activity,
                activity.getString(R.string.CORE_HOME_PROMO_TITLE),
                activity.getString(R.string.CORE_HOME_PROMO_DISPLAY1),
                activity.getString(R.string.CORE_HOME_PROMO_DISPLAY2),
                activity.getString(R.string.CORE_HOME_PROMO_OK_BTN)).apply {
                this.setListener(RetryDialogListener(activity))
                show()
            }
        }

        /**
         * Overrides only onCancelClicked; onDialogRetry does nothing in BaseActivity, so the
         * effect depends on the subclass.
         */
        class RetryDialogListener(
            private val activity: BaseActivity
        ) : ConfirmDialog.ConfirmDialogListener {

            override fun onCancelClicked() {
                AnalyticsEvents.trackAction(activity.getString(R.string.AE_CORE_ERROR_API_NACK_RETRY))
                activity.onDialogRetry()
            }
        }

        /**
         * Unlike the error helpers, this neither stores the dialog on the activity nor sets a
         * pending error, so dismissDialog cannot close it.
         */
        fun showInfoDialog(
            activity: BaseActivity,
            message: String
        ) {
            val dialog = ConfirmDialog.createWithOkAndCancel(
                activity,
                activity.getString(R.string.SETTINGS_ACQUIRE_PERMISSION_TITLE),
                message,
                activity.getString(R.string.SETTINGS_ACQUIRE_PERMISSION_DISPLAY),
                activity.getString(R.string.SETTINGS_ACQUIRE_PERMISSION_INSTRUCTIONS))

            dialog.setListener(LogoutConfirmListener(activity))

            dialog.show()
        }

        /**
         * The dialog is shown only while the activity is not finishing, but the message is logged
         * and returned in every case. The dialog cannot be cancelled, so the user leaves it
         * through OK, which logs them out.
         */
        fun showErrorDialog(activity: BaseActivity, error: LoginException): String {

            val message = activity.getString(R.string.AE_CORE_ERROR_TOKEN_EXPIRED)

            if (!activity.isFinishing) {
                activity.setPendingError(error)

                val dialog = ConfirmDialog.createMessageOnly(
                    activity,
                    activity.getString(R.string.INFO),
                    message
                ).apply {
                    setCancelable(false)

                    setListener(
                        LogoutDialogListener(
                            activity
                        )
                    )
                }
                activity.setDialog(dialog)
                // Shown through the stored reference so that dismissDialog later closes this same
                // instance.
                activity.getDialog()?.show()
            }

            AnalyticsEvents.logInfo(message, error)
            return message
        }

        /**
         * Follows the same flow as showErrorDialog with a caller-supplied message, but attaches no
         * listener and logs the event as an error instead of info.
         */
        fun showMessageDialog(
            activity: BaseActivity,
            error: LoginException,
            message: String
        ): String {
            val title = activity.getString(R.string.INFO)

            if (!activity.isFinishing) {
                activity.setPendingError(error)
                val dialog = ConfirmDialog.createMessageOnly(activity, title, message)
                activity.setDialog(dialog)
                activity.getDialog()?.show()
            }

            AnalyticsEvents.logError(message, error)
            return message
        }

        /**
         * True only when both errors are the same one of the two subclasses and have equal
         * getType(). For example, two LoginException values of one type match, while a
         * LoginException paired with a PlaybackException2, or any null, gives false.
         */
        fun areSameError(e1: AppError?, e2: AppError?): Boolean {
            return when {
                (e1 is LoginException &&
                        e2 is LoginException &&
                        e1.getType() == e2.getType()) -> true

                (e1 is PlaybackException2 &&
                        e2 is PlaybackException2 &&
                        e1.getType() == e2.getType()) -> true

                else -> return false
            }
        }

        /**
         * Records the error event at once, then looks up the user's lines off the main thread to
         * choose between re-login and a full logout.
         */
        fun reportError(activity: BaseActivity, error: LoginException) {
            val message = activity.getString(R.string.SSO_TOKEN_FULL_USER_INVALID)
            AnalyticsEvents.trackErrorEvent(
                message,
                error.getType().toErrorValue(),
                errorDetailValue = error.getErrorDetail()
            )
            CoroutineScope(Dispatchers.Default).launch {
                val application = activity.application as BaseApplication
                val sessionManager = application.sessionManager
                val phone = sessionManager.lineSelectionManager.fetchAllLines()

                // A null or empty result counts as length 0, so "" takes the logout branch; only a
                // non-empty value reaches LoginActivity, which is why the !! holds.
                if ((phone?.length ?: 0) > 0) {
                    if (!activity.isFinishing) {
                        activity.startActivity(
                            LoginActivity.newIntent(
                                activity,
                                phone!!
                            )
                        )
                        // Finishes this activity and those below it in the task with the same
                        // affinity, so the new login screen stands alone.
                        activity.finishAffinity()
                    }
                } else {
                    AnalyticsEvents.trackAction(
                        activity.getString(R.string.AE_CORE_LOGOUT),
                        activity.getString(R.string.AE_INFO_RESET_DISPLAY)
                    )
                    activity.launchSessionSetup()
                }
            }
        }
    }

    private var mediaRouter: MediaRouter? = null
    private var routerCallback: MediaRouterCallback? = null
    private var routeSelector: MediaRouteSelector? = null


    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires; every result goes to onSmsResult.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSmsResult(result)
        }

    fun getResultLauncher() = resultLauncher


    /**
     * Activity-scoped view model that supplies the markers around the code and receives the parsed
     * SMS result.
     */
    private val viewModel: CatalogViewModel by viewModels { CatalogViewModel.factory }

    // Extracts the one-time code from the SMS returned by the consent screen.
    private fun onSmsResult(result: ActivityResult) {
        // A result other than RESULT_OK, or one without data, is dropped and nothing is posted.
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val data = result.data
            if (data != null) {
                val smsMessage =
                    data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE")
                if (smsMessage != null) {
                    val code = SmsCodeParser.extractCode(
                        smsMessage,
                        viewModel.tviAutoFillOtpSmsStart,
                        viewModel.tviAutoFillOtpSmsEnd
                    )
                    // When the markers locate a code, only the code is posted as OTP_RECEIVED.
                    // Otherwise the whole SMS is posted as SMS_RECEIVED and an error event records
                    // the miss.
                    if (code != null) {
                        viewModel.postSmsResult(
                            CatalogViewModel.SmsResult(CatalogViewModel.SmsResult.SmsResultType.OTP_RECEIVED, code)
                        )
                    } else {
                        viewModel.postSmsResult(
                            CatalogViewModel.SmsResult(CatalogViewModel.SmsResult.SmsResultType.SMS_RECEIVED, smsMessage)
                        )
                        AnalyticsEvents.trackErrorEvent(getString(R.string.AE_CORE_OTP_SMS_RECEIVED))
                    }
                }
            }
        }
    }


    /**
     * Android calls this only for changes the activity declares it handles; for other changes the
     * activity is recreated, and onResume compares the modes instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps only the night bits, so a change such as font scale leaves newUiMode equal to
        // lastUiMode and nothing happens.
        val newUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        val nightMode = AppCompatDelegate.getDefaultNightMode()

        if (lastUiMode == null || lastUiMode != newUiMode) {
            // A change is applied when the default mode equals
            // ThemeViewModel.getModernNightMode(), or when a fixed NO or YES mode matches the new
            // bits. For example, under MODE_NIGHT_YES with new bits UI_MODE_NIGHT_NO, the change
            // is ignored and lastUiMode stays as it was.
            if (nightMode == ThemeViewModel.getModernNightMode()
                || (nightMode == AppCompatDelegate.MODE_NIGHT_NO && newUiMode == Configuration.UI_MODE_NIGHT_NO)
                || (nightMode == AppCompatDelegate.MODE_NIGHT_YES && newUiMode == Configuration.UI_MODE_NIGHT_YES)
            ) {
                // Recorded before the hook, so a later onResume of this instance sees no
                // difference if a subclass's onThemeChanged does not recreate.
                lastUiMode = newUiMode
                onThemeChanged()
            }
        }
    }

    /**
     * By default the activity is recreated, which rebuilds its views under the new theme
     * resources.
     */
    open fun onThemeChanged() = recreate()
    open fun onDialogRetry() {}
    open fun onKeyReceived(key: String) {}


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SENSOR allows any rotation; SENSOR_PORTRAIT limits the screen to the two portrait
        // orientations.
        this.requestedOrientation = if (ResourceHelper.isLandscapeEnabled(this)) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }

        // Without Play Services no router, selector or callback is created, so the start, stop and
        // destroy steps that need them do nothing.
        if (PlayServicesChecker.isPlayServicesAvailable(this)) {
            mediaRouter = MediaRouter.getInstance(this)
            val callback = MediaRouterCallback()
            routerCallback = callback

            val mediaRouteSelector = MediaRouteSelector.Builder()
                .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
                .build()
            routeSelector = mediaRouteSelector

            // Flags 0 registers the callback without an active discovery request; onStart adds
            // that request.
            mediaRouter?.addCallback(mediaRouteSelector, callback, 0)

            // Failures of the returned task are sent to Crashlytics, while exceptions thrown by
            // the call itself are caught and dropped.
            try {
                val cast =
                    CastContext.getSharedInstance(this, castExecutor)

                cast.addOnSuccessListener { }
                    .addOnFailureListener { exception ->
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                    .addOnCanceledListener { }
                    .addOnCompleteListener { }

            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroy() {
        val rt = routerCallback
        if (rt != null) {
            mediaRouter?.removeCallback(rt)
        }

        super.onDestroy()
    }

    /**
     * Nulling the field lets the next onResume add a fresh provider.
     */
    override fun onPause() {
        super.onPause()
        val provider = castProvider
        if (provider != null) {
            MediaRouter.getInstance(this).removeProvider(provider)
            castProvider = null
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is handled; its outcome is reported as the notification-allow action
        // with "true" or "false".
        when (requestCode) {
            1 -> {
                // if request is cancelled, result array is empty
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    AnalyticsEvents.trackAction(
                        getString(R.string.AE_CORE_NOTIFICATION_ALLOW),
                        "true"
                    )

                } else {
                    AnalyticsEvents.trackAction(
                        getString(R.string.AE_CORE_NOTIFICATION_ALLOW),
                        "false"
                    )
                }
                return
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }



    override fun onResume() {
        super.onResume()

        val nightMode = AppCompatDelegate.getDefaultNightMode()

        val newUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        // Fires only while following the mode from getModernNightMode, and only when an earlier
        // value exists; this catches a night change that onConfigurationChanged did not apply.
        if (nightMode == ThemeViewModel.getModernNightMode()
            && lastUiMode != null && lastUiMode != newUiMode
        ) {
            onThemeChanged()
        }

        // Stored on every resume, so the first resume only records the mode.
        lastUiMode = newUiMode

        if (PlayServicesChecker.isPlayServicesAvailable(this)) {
            if (castProvider == null) {
                val newProvider = CastHelpProvider(this)
                castProvider = newProvider
                MediaRouter.getInstance(this).addProvider(newProvider)
            }
        }
    }


    override fun onStart() {
        super.onStart()

        val routeSelector = routeSelector
        val rt = routerCallback
        if (routeSelector != null && rt != null) {
            // Asks for active route discovery while the activity is started.
            mediaRouter?.addCallback(
                routeSelector, rt,
                MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY
            )
        }
    }

    override fun onStop() {
        val routeSelector = routeSelector

        val rt = routerCallback
        if (routeSelector != null && rt != null) {
            // Re-registers the same callback without the discovery flag that onStart passed.
            mediaRouter?.addCallback(routeSelector, rt, 0)
        }

        super.onStop()
    }

    override fun getDeveloperInfo() = ActivityUtils.getDeveloperInfo(this)

    /**
     * Runs in a new scope not bound to the activity's lifecycle; clearUserData runs on a
     * background dispatcher, and the UI steps then switch to the main thread.
     */
    fun launchSessionSetup() {
        CoroutineScope(Dispatchers.Default).launch {
            val application: BaseApplication = application as BaseApplication
            application.clearUserData()

            withContext(Dispatchers.Main) {
                // Sends this action to in-process receivers before starting the login screen and
                // finishing this activity.
                val intent = Intent("CLOSE_PIP_INTENT_ACTION")
                LocalBroadcastManager.getInstance(this@BaseActivity).sendBroadcast(intent)
                val loginIntent = Intent(this@BaseActivity, LoginActivity::class.java)
                startActivity(loginIntent)
                finish()
            }
        }
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots and non-secure displays; the flag is skipped
     * when the content store reports staging.
     */
    fun applySecureWindowFlag() {
        val application: BaseApplication = application as BaseApplication
        if (!application.sessionManager.contentStore.isStaging()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    /**
     * Always finishes the affinity's activities and ends the process; a relaunch is scheduled only
     * on the older versions checked below.
     */
    protected fun restartApp() {

        // On Android 9 and below, schedule a relaunch before the process exits
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            val intent = packageManager.getLaunchIntentForPackage(packageName)

            if (intent != null) {
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                )
                // FLAG_ONE_SHOT lets the pending intent fire once, and FLAG_IMMUTABLE keeps its
                // intent from being altered by the sender's recipients.
                val pendingIntent = PendingIntent.getActivity(
                    this, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                val mgr = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // Indexed assignment calls AlarmManager.set with RTC and a time one second ahead.
                // For example, now = 50000 ms gives 51000 ms, so the launch fires after the
                // process has exited.
                mgr[AlarmManager.RTC, System.currentTimeMillis() + 1000] = pendingIntent
            }
        }

        finishAffinity()
        exitProcess(2)
    }

    /**
     * Clears the stored error together with the dialog, so getPendingError returns null after any
     * dismissal.
     */
    protected fun dismissDialog() {
        pendingError = null
        dialog?.dismiss()
        dialog = null
    }

    protected fun getPendingError() = pendingError

    protected fun setPendingError(error: AppError?) {
        pendingError = error
    }

    protected fun getDialog() = dialog

    /**
     * Replaces the reference only; an earlier dialog stays on screen unless dismissDialog was
     * called first.
     */
    protected fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
    }

    /**
     * Has no overrides; it serves as the registration handle that carries the selector and flags
     * to MediaRouter.
     */
    private class MediaRouterCallback : MediaRouter.Callback()
}
