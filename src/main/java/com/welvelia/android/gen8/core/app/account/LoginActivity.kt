/*
 * Runs the sign-in flow in one fragment container that switches between a profile root screen, a
 * login form, a forgot-password screen, a help screen and a terms screen. Callbacks from the
 * hosted fragments drive these moves through replaceFragment, and every back-stack change updates
 * the toolbar through onBackStackChanged. The launch extras decide whether the login form opens at
 * once (autoLogin) with a prefilled login, or whether the profile screen becomes the root. A
 * successful login schedules workers, hands off to the main activity and finishes this one. On
 * each resume the activity asks for a security provider install, and it recreates itself when the
 * night-mode bits of the configuration change.
 */
package com.welvelia.android.gen8.core.app.account

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import auth.result.AuthError
import authent.AuthentCallback
import authent.AuthentCallback2
import app.account.ui.AuthentFragment
import com.dalrera.android.services.common.api.data.DataResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import app.base.BaseApplication
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.R
import app.deeplink.DeepLinkRouter
import dialog2.ConfirmDialog
import app.display.ResourceHelper
import app.extension.setGone
import app.extension.setMargins
import app.extension.setVisible
import faq.FaqHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.legal.EventViewModel
import org.slf4j.LoggerFactory
import app.ui.theme.ThemeViewModel
import app.core.ActivityUtils
import app.core.AnalyticsEvents
import app.core.WorkScheduler

/**
 * The activity implements the four listener interfaces itself, so the hosted fragments and
 * ProviderInstaller call straight back into it. The fields below are the state those callbacks
 * share.
 */
@StabilityInferred(parameters = 0)
class LoginActivity : AppCompatActivity(),
    ProviderInstaller.ProviderInstallListener, AuthentCallback, AuthentCallback2,
    FaqHelper.Listener {
    /**
     * Set once in onCreate from the layout. Every use is null-safe, so without a login_toolbar
     * view the toolbar updates are simply skipped.
     */
    private var toolbar: Toolbar? = null

    // login passed to the login fragment
    private var savedLogin: String? = null

    /**
     * Obtained lazily on first access and scoped to this activity by the viewModels() delegate.
     */
    private val viewModel: EventViewModel by viewModels()

    companion object {
        private val LOG = LoggerFactory.getLogger(LoginActivity::class.java)

        /**
         * Builds an intent opening the login fragment directly with the given login.
         */
        fun newIntent(context: Context, login: String?): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            // readIntentExtras reads these two keys back. A true flag makes onCreate open the
            // login form directly instead of the profile root. A null login stays null in
            // savedLogin.
            intent.putExtra("paa_bks_l", login)
            intent.putExtra("paa_bkb_c", true)
            return intent
        }
    }


    /**
     * True if the login fragment is opened directly on creation
     */
    private var autoLogin: Boolean = false

    /**
     * Uimode already applied
     */
    private var lastUiMode = 0

    /**
     * Does nothing once the activity is finishing or its state is saved, because a commit after
     * state saving throws. A callback that arrives late is therefore dropped. Every transaction is
     * added to the back stack, so the first screen shown is entry number 1.
     */
    private fun replaceFragment(fragment: Fragment, fragmentTag: String, backStack: String) {
        if (!isFinishing && !supportFragmentManager.isStateSaved
        ) {
            // Popping inclusively with a null name empties the whole stack. For example, [root,
            // login, fp] becomes [], and after this commit it is [root]. The back handler then
            // finishes the activity on that single root entry.
            if ("root_fragment" == backStack) {
                supportFragmentManager.popBackStackImmediate(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
            val transaction: FragmentTransaction =
                supportFragmentManager.beginTransaction()
            transaction.addToBackStack(backStack).replace(R.id.login_fragment_container, fragment, fragmentTag)
            // commit() runs asynchronously, so onBackStackChanged sees the new top fragment only
            // once the transaction has executed.
            transaction.commit()
        }
    }

    /**
     * Passes the first default supported account type, or an empty string when there is none,
     * together with the remembered savedLogin.
     */
    private fun showLoginFragment() {
        val sessionManager = (application as BaseApplication).sessionManager
        val savedLastLogin = sessionManager.authServiceConfig.getDefaultSupportedAccountTypes().firstOrNull()

        // instanciate the login fragment to sign in.
        replaceFragment(
            LoginFragment.newLoginWithType(this.savedLogin, savedLastLogin.orEmpty()),
            "ft_l",
            "other_fragment"
        )
    }

    /**
     * The fragment comes from wifiService and is pushed above the current screen, under the tag
     * that updateToolbarForFragment maps to the no-help title.
     */
    private fun showNoHelpFragment() {
        replaceFragment(
            (application as BaseApplication).wifiService.getLinkAction(),
            "ft_lnh",
            "other_fragment"
        )
    }

    private fun showLoginTermsFragment() {
        replaceFragment(
            AuthentFragment(),
            "ft_lt",
            "other_fragment"
        )
    }

    /**
     * Uses the root back-stack name, so the profile screen replaces the whole stack instead of
     * stacking on it.
     */
    private fun showProfileFragment() {
        val profileFragment = (application as BaseApplication).wifiService.createFragment()

        replaceFragment(
            profileFragment,
            "ft_p",
            "root_fragment"
        )
    }

    /**
     * Picks the account type the same way as showLoginFragment, and also passes the login the user
     * typed so the new screen can start from it.
     */
    private fun showForgotPasswordFragment(login: String) {
        val sessionManager = (application as BaseApplication).sessionManager
        val savedLastLogin = sessionManager.authServiceConfig.getDefaultSupportedAccountTypes().firstOrNull()

        val forgotPasswordFragment =
            (application as BaseApplication).wifiService.createLinkFragment(savedLastLogin.orEmpty(), login)

        replaceFragment(
            forgotPasswordFragment,
            "ft_fp",
            "other_fragment"
        )
    }

    /**
     * The back icon appears only above the root entry. For example, [root, login] has 2 entries
     * and shows it, while [root] has 1 entry and clears it. The title then follows the tag of the
     * fragment now in the container.
     */
    private fun onBackStackChanged() {
        ActivityUtils.configureWindow(this)
        val entryCount: Int = supportFragmentManager.backStackEntryCount
        toolbar?.let {
            if (entryCount > 1) {
                it.setNavigationIcon(R.drawable.ic_back)
            } else {
                it.setNavigationIcon(null)
            }
        }

        supportFragmentManager.findFragmentById(R.id.login_fragment_container)?.run {
            updateToolbarForFragment(tag)
        }
    }

    /**
     * Maps the tags set in the show methods to a title and a visibility. Only ft_p hides the
     * toolbar. Any other tag, including ft_lt from the terms screen, falls into else: the toolbar
     * is shown and its title is left as it is.
     */
    private fun updateToolbarForFragment(fragmentTag: String?) {
        if (fragmentTag == null) return

        toolbar?.let { t ->
            when (fragmentTag) {
                /**
                 * Login Fragment
                 */
                "ft_l" -> {
                    // An auto-opened login form gets its own title. onLogin clears autoLogin, so a
                    // rebuilt form after a login attempt shows the normal title.
                    ActivityUtils.setActionBarTitle(
                        this,
                        getString(if (autoLogin) R.string.login_auto_title else R.string.login_title)
                    )
                    t.setVisible()
                }

                /**
                 * Forgot password
                 */
                "ft_fp" -> {
                    ActivityUtils.setActionBarTitle(this, getString(R.string.forgot_password_title))
                    t.setVisible()
                }

                /**
                 * Profile Fragment
                 */
                "ft_p" -> {
                    t.setGone()
                }

                "ft_lft" -> {
                    ActivityUtils.setActionBarTitle(this, getString(R.string.login_lft_title))
                    t.setVisible()
                }

                /**
                 * NO Help Fragment
                 */
                "ft_lnh" -> {
                    ActivityUtils.setActionBarTitle(this, getString(R.string.login_no_help_title))
                    t.setVisible()
                }
                else -> t.setVisible()
            }
        }
    }

    /**
     * Called by a fragment to push the login form above the current screen.
     */
    override fun onShowLogin() {
        showLoginFragment()
    }

    /**
     * Effectue la connexion avec les identifiants fournis
     * @param login L'identifiant de connexion
     * @param password Le mot de passe
     */
    private fun performLogin(login: String, password: String) {
        // The scope is created per call and not tied to the lifecycle, so the block runs to the
        // end even after the activity is destroyed. That is why the failure path checks
        // isFinishing and isDestroyed before it shows a dialog.
        val coroutineActivity = CoroutineScope(Dispatchers.Default + NonCancellable)
        coroutineActivity.launch {
            // popBackStackImmediate drops the top entry at once. showProfileFragment then clears
            // the stack and queues the profile as root, and showLoginFragment queues the form
            // above it. The result is [root, login], with the login form visible while the fetch
            // runs.
            withContext(Dispatchers.Main) {
                val fragmentManager = supportFragmentManager
                fragmentManager.popBackStackImmediate()
                showProfileFragment()
                showLoginFragment()
            }
            // If the application, session manager or line selection manager is missing, the
            // coroutine ends quietly, with no dialog and no navigation.
            val existingApplication = application as? BaseApplication ?: return@launch
            val existingSessionManager = existingApplication.sessionManager ?: return@launch
            val lineSelectionManager = existingSessionManager.lineSelectionManager ?: return@launch

            // Only Success leaves the screen. A Failure shows its message over the login form. A null
            // result ends the coroutine.
            when (val result = lineSelectionManager.fetchProfileData(login, password)) {
                is DataResult.Success<*> -> {
                    // This runs on the Default dispatcher and not on Main, so launchMainActivity
                    // starts the next activity and finishes from a background thread here.
                    launchMainActivity()
                }

                is DataResult.Failure<*> -> {
                    withContext(Dispatchers.Main) {
                        if (!isFinishing && !isDestroyed) {
                            // The error's errorCode is used as a string resource id for the dialog
                            // message.
                            ConfirmDialog.createMessageOnly(this@LoginActivity, getString(R.string.error_dialog_title), getString((result.error as AuthError).errorCode)).show()
                        }
                    }
                }

                null -> return@launch
            }
        }
    }

    override fun onForgotPassword(login: String) {
        showForgotPasswordFragment(login)
    }

    /**
     * Opens the link label that wifiService provides in a custom tab.
     */
    override fun onOpenHelpSite() {
        ActivityUtils.openCustomTab(this, (application as BaseApplication).wifiService.getLinkLabel())
    }

    override fun onLoginSucceeded() {
        launchMainActivity()
    }

    /**
     * Clearing autoLogin lets back pop the login form normally and switches its title. Keeping
     * savedLogin means the login form rebuilt in performLogin is prefilled with what the user
     * typed.
     */
    override fun onLogin(userLogin: String, userPassword: String) {
        // Reset flag
        autoLogin = false
        this.savedLogin = userLogin;
        performLogin(userLogin, userPassword)
    }

    /**
     * Clears the two fields at once. The analytics event and clearUserData then run off the main
     * thread, and only after that does the screen return to the profile root, and only if the
     * activity is still alive.
     */
    fun resetLoginState() {
        savedLogin = null
        autoLogin = false

        CoroutineScope(Dispatchers.Default).launch {
            AnalyticsEvents.trackEvent(
                getString(R.string.stats_logout_category),
                getString(R.string.stats_logout_action)
            )
            val baseApp = application as BaseApplication
            baseApp.clearUserData()

            withContext(Dispatchers.Main) {
                if (!isFinishing && !isDestroyed) {
                    supportFragmentManager.popBackStackImmediate()
                    showProfileFragment()
                }

            }
        }
    }

    override fun onShowNoHelp() {
        showNoHelpFragment()
    }

    override fun onOpenWebSite(webSiteUrl: String) {
        ActivityUtils.openCustomTab(this, webSiteUrl)
    }

    /**
     * Delegates to ActivityUtils and returns whatever it builds for this activity.
     */
    override fun getDeveloperInfo() = ActivityUtils.getDeveloperInfo(this)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the night bits are compared. For example, if lastUiMode is UI_MODE_NIGHT_NO, the
        // system switches to night and the default mode is MODE_NIGHT_YES, the activity recreates
        // and lastUiMode becomes UI_MODE_NIGHT_YES.
        val currentUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val mode = AppCompatDelegate.getDefaultNightMode()

        if (lastUiMode != currentUiMode) {
            // && binds tighter than ||. Recreate when following ThemeViewModel.getModernNightMode(), or
            // when a forced mode now matches the current night bits. lastUiMode is updated only
            // when recreating.
            if (mode == ThemeViewModel.getModernNightMode() || mode == AppCompatDelegate.MODE_NIGHT_NO && currentUiMode == Configuration.UI_MODE_NIGHT_NO || mode == AppCompatDelegate.MODE_NIGHT_YES && currentUiMode == Configuration.UI_MODE_NIGHT_YES) {
                lastUiMode = currentUiMode
                this.recreateActivity()
            }
        }
    }

    /**
     * Order matters here. The back-stack listener is registered and the extras are read before the
     * first transaction, so autoLogin is known and the toolbar reacts to the first screen. The
     * savedInstanceState checks keep a restored fragment stack from getting a second first screen
     * after recreate().
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Together with setDecorFitsSystemWindows(false), content draws behind a transparent
        // status bar, so setupWindowInsets adds the bar sizes back as margins.
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)

        requestedOrientation = if (ResourceHelper.isLandscapeEnabled(this)) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // Seeds lastUiMode from the starting configuration, so the first onResume does not count
        // this as a theme change.
        lastUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        setContentView(R.layout.activity_login)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        ActivityUtils.showSystemBars(this)

        // Applies the system bar insets to the toolbar and the fragment container
        setupWindowInsets()

        toolbar = findViewById(R.id.login_toolbar)

        toolbar?.let {
            it.setTitleTextAppearance(this, R.style.ToolbarTitleTextAppearance)
        }

        setSupportActionBar(toolbar)

        // The action bar's own up arrow stays off. onBackStackChanged sets the navigation icon on
        // the toolbar instead.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        supportFragmentManager.addOnBackStackChangedListener { onBackStackChanged() }

        readIntentExtras(intent)

        // Back finishes the activity when only the root entry remains. It pops one entry when
        // autoLogin is off or the top fragment is not a LoginFragment. In auto-login mode with the
        // form on top it does nothing, and an auto-opened form sits under the other_fragment name,
        // so the first branch never matches it.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ActivityUtils.configureWindow(this@LoginActivity)
                val fragment = supportFragmentManager.findFragmentById(
                    R.id.login_fragment_container
                )
                // In auto login mode, back does nothing on the login fragment
                when {
                    supportFragmentManager.backStackEntryCount == 1 &&
                            "root_fragment" == supportFragmentManager.getBackStackEntryAt(0).name -> {
                        finish()
                    }

                    !autoLogin || fragment !is LoginFragment -> {
                        supportFragmentManager.popBackStack()
                    }

                    else -> Unit
                }
            }
        })

        // The auto-login path calls newLogin with a nullable account type, while showLoginFragment
        // calls newLoginWithType with the type defaulted to an empty string.
        if (autoLogin && savedInstanceState == null) {
            // instanciate the login fragment to sign in.
            val baseApp = application as BaseApplication
            val savedLastLogin = baseApp.sessionManager.authServiceConfig.getDefaultSupportedAccountTypes().firstOrNull()
            replaceFragment(
                LoginFragment.newLogin(savedLogin, savedLastLogin),
                "ft_l",
                "other_fragment"
            )
        } else if (savedInstanceState == null) {
            // Shows the profile fragment as root
            showProfileFragment()
        }
    }

    /**
     * Home pops one entry synchronously when the stack is not empty, and the item is still passed
     * to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStackImmediate()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onProviderInstalled() {
        // le provider a été téléchargé et installé
    }

    /**
     * Only user-resolvable errors show a dialog. The Play services status is queried again here,
     * and both the message and the resolution intent come from that fresh result rather than from
     * errorCode. Any status without its own case uses the missing-services message.
     */
    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        // Cas avec le Google Play Services soit réparable.
        // Lance un dialogue permettant à l'utilisateur de réparer.
        val googleAPI: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        try {
            if (googleAPI.isUserResolvableError(errorCode)) {
                val googleAPICheckResult = googleAPI.isGooglePlayServicesAvailable(this)
                val pendingResolution = googleAPI.getErrorResolutionPendingIntent(
                    this, googleAPICheckResult, 0
                )
                val title = getString(R.string.provider_install_error_title)
                val reason: String

                reason = when (googleAPICheckResult) {
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ->
                        getString(R.string.play_services_update_required_message, getString(R.string.app_name))

                    ConnectionResult.SERVICE_DISABLED ->
                        getString(R.string.play_services_disabled_message, getString(R.string.app_name))

                    ConnectionResult.SERVICE_MISSING ->
                        getString(R.string.play_services_missing_message, getString(R.string.app_name))

                    else ->
                        getString(R.string.play_services_missing_message, getString(R.string.app_name))
                }

                val confirmDialog = ConfirmDialog.createMessageOnly(this, title, reason)
                // The dialog cannot be dismissed, so OK is the only way out. OK sends the
                // resolution intent, a cancelled intent is ignored, and a null intent sends
                // nothing.
                confirmDialog.setCancelable(false)
                confirmDialog.setListener(object : ConfirmDialog.ConfirmDialogListener {
                    override fun onOkClicked() {
                        try {
                            pendingResolution?.send()
                        } catch (ignored1: PendingIntent.CanceledException) {
                        }
                    }
                })
                if (!isFinishing) {
                    confirmDialog.show()
                }
            } else {
                // Impossible de réparer le provider
                // donc l'application continue normalement.
                doNothing()
            }
        } catch (cause: Exception) {
            // Any exception raised while checking or building the dialog is swallowed, and the
            // activity carries on without a dialog.
            doNothing()
        }
    }

    /**
     * Called in branches that deliberately take no action.
     */
    private fun doNothing() {}


    /**
     * Lance l'acivité Home et la ferme.
     */
    private fun launchMainActivity() {
        // Workers are scheduled before leaving. The deep-link data is copied into the main
        // activity's intent, and finish() removes this screen so back does not return to it.
        WorkScheduler.scheduleWorkers(application)
        val intent = Intent(this, Gen8MainActivity::class.java)
        intent.putExtra("bkb.lal", true)
        DeepLinkRouter.copyDataToIntent(this, intent)
        startActivity(intent)
        finish()
    }

    override fun onResume() {
        super.onResume()
        try {
            // The result arrives later through onProviderInstalled or onProviderInstallFailed on
            // this activity, and any throwable from starting the request is ignored.
            ProviderInstaller.installIfNeededAsync(this, this)
        } catch (cause: Throwable) {
        }

        val currentMode = AppCompatDelegate.getDefaultNightMode()
        val currentUiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        // Recreates only when the default mode equals ThemeViewModel.getModernNightMode().
        // lastUiMode is updated in every case, so a change seen while a forced mode is active is
        // not acted on later.
        if (currentMode == ThemeViewModel.getModernNightMode() && lastUiMode != currentUiMode) {
            recreateActivity()
        }
        lastUiMode = currentUiMode
    }

    /**
     * read the extras of the intent:
     * - the login to show in the login fragment
     * - whether the login fragment is opened automatically
     * @param intent Activity Intent
     */
    private fun readIntentExtras(intent: Intent?) {
        // A null intent leaves both fields unchanged. Missing extras give a null savedLogin and a
        // false autoLogin.
        intent?.let { incomingIntent ->
            val data = incomingIntent.data

            savedLogin = incomingIntent.getStringExtra("paa_bks_l")

            autoLogin = incomingIntent.getBooleanExtra("paa_bkb_c", false)
        }
    }

    /**
     * recreating the current activity
     */
    private fun recreateActivity() {
        this.recreate()
    }

    /**
     * Applies the status and navigation bar insets
     */
    private fun setupWindowInsets() {
        // The listener sits on the toolbar only, and the combined status and navigation insets are
        // split between two views. For example, a top of 63 px becomes the toolbar's top margin
        // and a bottom of 126 px becomes the container's bottom margin. The insets are returned
        // unconsumed, so other views still receive them.
        val toolbar = findViewById<Toolbar>(R.id.login_toolbar)
        toolbar?.let { tb ->
            ViewCompat.setOnApplyWindowInsetsListener(tb) { _, windowInsets ->
                val insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars()
                )
                tb.setMargins(top = insets.top)
                findViewById<View>(R.id.login_fragment_container)?.setMargins(bottom = insets.bottom)
                windowInsets
            }
        }
    }

    /**
     * Lets a hosted fragment set the toolbar title from a string resource id. The next back-stack
     * change may overwrite it for any tag with its own case.
     */
    override fun setToolbarTitle(title: Int) {
        toolbar?.setTitle(title)
    }

    /**
     * Pushes the terms fragment under the ft_lt tag, which updateToolbarForFragment has no case
     * for.
     */
    override fun onShowTerms() {
        showLoginTermsFragment()
    }

    /**
     * Takes a drawable resource id. onBackStackChanged resets the icon on the next back-stack
     * change.
     */
    override fun setNavigationIcon(drawableId: Int) {
        toolbar?.setNavigationIcon(drawableId)
    }
}
