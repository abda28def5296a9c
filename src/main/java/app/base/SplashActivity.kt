/*
 * Holds the launch screen until three events have each called navigateNext: the minimum display
 * timer, the session lookup and a DRM check that did not fail. onStart resets the shared counter,
 * the flags and the Job, then starts both checks on background coroutines tied to that Job.
 * onResume and onPause re-arm and drop the timer and the error dialog. The last of the three calls
 * picks the main screen or the login screen from the session result, carries deep link data over
 * and finishes the splash. A DRM failure never calls navigateNext, so only the dialog's OK button,
 * which finishes the activity, leaves this screen.
 */
package app.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import app.core.ActivityUtils
import app.core.AnalyticsEvents
import app.core.WorkScheduler
import app.client.ServiceLocator
import app.deeplink.DeepLinkRouter
import app.display.ResourceHelper
import app.drm.DrmStatus
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.account.LoginActivity
import dialog2.ConfirmDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import ui.tips.TipsLayout
import java.util.concurrent.atomic.AtomicInteger

/**
 * Activité affichée au démarrage de l'application
 */
abstract class SplashActivity : AppCompatActivity() {

    companion object {
        private val logger = LoggerFactory.getLogger(SplashActivity::class.java)
    }

    ///////////////////////////////////////////////////////////////////////////
    // Propriétés
    ///////////////////////////////////////////////////////////////////////////
    private var loggedIn = false

    private var errorDialog: ConfirmDialog? = null

    /**
     * Counts the timer, the session lookup and the DRM check; navigation happens only when it
     * reaches 0. onStart replaces it with a fresh instance.
     */
    private var pendingChecks = AtomicInteger(3)

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set once the delay has run, so onResume does not post the timer again.
     */
    private var timerDone = false
    /**
     * Lets onResume show the dialog again after onPause dismissed it.
     */
    private var drmFailed = false
    /**
     * Parent of both check coroutines; cancelled in onStop and replaced in onStart.
     */
    private var checksJob = Job()
    private val navigateTask = Runnable {
        timerDone = true
        navigateNext()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overrides
    ///////////////////////////////////////////////////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        (application as BaseApplication).setSkipStop(true)

        super.onCreate(savedInstanceState)

        // A transparent status bar plus drawing behind the system bars lets the splash fill the
        // whole screen.
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        ActivityUtils.showStatusHideNavigation(this)

        requestedOrientation = if (ResourceHelper.isLandscapeEnabled(this))
            ActivityInfo.SCREEN_ORIENTATION_SENSOR else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        TipsLayout.setTipsShownSinceLaunch(this, false)
    }

    override fun onStop() {
        super.onStop()
        // Stops both checks; the next onStart runs them again with a fresh counter, so a check cut
        // off here is repeated rather than lost.
        checksJob.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(navigateTask)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Time spent paused does not count, because onResume posts the full 3 s again.
        handler.removeCallbacks(navigateTask)
        errorDialog?.takeIf { it.isShowing }?.dismiss()
        errorDialog = null
    }

    override fun onResume() {
        super.onResume()

        // Laisse visible l'écran de démarrage pendant au moins 3s
        handler.removeCallbacks(navigateTask)
        // onStart has already posted the task, so removing it first leaves a single pending post
        // when onStart and onResume run back to back.
        if (!timerDone) handler.postDelayed(navigateTask, 3_000)
        if (drmFailed && errorDialog == null) showErrorDialog()
    }

    override fun onStart() {
        super.onStart()

        // Laisse visible l'écran de démarrage pendant au moins 3s
        handler.postDelayed(navigateTask, 3_000)
        // Resets all shared state so a start that follows onStop counts three fresh events.
        pendingChecks = AtomicInteger(3)
        timerDone = false
        drmFailed = false
        checksJob = Job()

        // Fais deux vérifications avant de pouvoir passer à la suite

        loadSession()
        runStartupChecks()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Implémentation
    ///////////////////////////////////////////////////////////////////////////

    private fun runStartupChecks() {
        // Vérifie le support DRM de l'appareil
        CoroutineScope(Dispatchers.Default + checksJob).launch {
            val sessionManager = (application as BaseApplication).sessionManager
            val drmSupport = sessionManager.drmSupport
            val result = drmSupport.checkDrmSupport(10, true)
            when (result.drmStatus) {
                DrmStatus.OK -> {
                    // The screen chosen later depends on loggedIn from loadSession, not on this
                    // flag.
                    sessionManager.isLoggedIn = true

                    withContext(Dispatchers.Main) { navigateNext() }
                }

                // An unsupported device still navigates, and the flag is stored through the
                // service so it outlives this activity.
                DrmStatus.NOT_SUPPORTED -> {
                    // Drm pas supporté par cet appareil : on le mémorise avant de passer à la suite
                    ServiceLocator.getService(application).putBoolean(
                        "settings", "show_error_page_on_next_splash_screen",
                            true)

                    sessionManager.isLoggedIn = false

                    withContext(Dispatchers.Main) { navigateNext() }
                }

                DrmStatus.FAILURE -> {
                    // Vérification KO : on affiche un dialogue qui ferme l'activité.
                    sessionManager.isLoggedIn = false

                    // The flag is set on the main thread before the dialog. navigateNext is not
                    // called, so the counter stays above 0 and the timer and session calls cannot
                    // navigate.
                    withContext(Dispatchers.Main) {
                        drmFailed = true
                        showErrorDialog()
                    }
                }
            }
        }
    }

    private fun loadSession() {
        // Considère l'utilisateur connecté si un identifiant est disponible
        val manager = (application as BaseApplication).sessionManager.lineSelectionManager

        CoroutineScope(Dispatchers.Default + checksJob).launch {
            val ascId = manager.fetchAscId()
            // A null id means logged out. The value is written on a background thread and read
            // later by navigateNext on the main thread.
            loggedIn = ascId != null

            // Launched as a child coroutine, so it is cancelled along with checksJob.
            launch(Dispatchers.Main) { navigateNext() }
        }
    }

    private fun showErrorDialog() {
        if (!isFinishing) {
            val title = getString(ResourceIds.errorDialogTitle)
            val message = getString(ResourceIds.errorDialogMessage)

            errorDialog = ConfirmDialog
                    .createMessageOnly(this, title, message)
                    .also {
                        // Not cancelable, so OK, which finishes the activity, is the only way out.
                        it.setCancelable(false)
                        it.setListener(object : ConfirmDialog.ConfirmDialogListener {
                            override fun onOkClicked() = finish()
                        })
                        it.show()
                    }

            AnalyticsEvents.logError(message)
        }
    }

    @Synchronized
    private fun navigateNext() {
        // Example: the timer fires (3→2), the session loads (2→1), then the DRM check passes
        // (1→0), and only that last caller goes on. Any later call gives a negative value and
        // returns here as well.
        if(pendingChecks.decrementAndGet() != 0 || isFinishing){
            // Ne procède à la navigation vers la page suivante qu'une fois le délai et les deux
            // vérifications terminés.
            return
        }

        val nextIntent = when {
            loggedIn -> {
                // Background workers run only for a logged-in user and are cancelled otherwise.
                WorkScheduler.scheduleWorkers(application)

                Intent(this, Gen8MainActivity::class.java)
            }

            else -> {
                WorkScheduler.cancelWorkers(application)

                Intent(this, LoginActivity::class.java)
            }
        }

        // Passes this activity's deep link data on to the next screen.
        DeepLinkRouter.copyDataToIntent(this, nextIntent)
        startActivity(nextIntent)

        // Finishing removes the splash from the back stack.
        finish()
    }
}
