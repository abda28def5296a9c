/*
 * Shows the reset-password Compose screen inside a fragment and relays its events to the hosting
 * context, which must implement AuthentCallback. Arguments from newInstance fill the login and
 * password fields. The composable keeps its own login and password state, which onPasswordReset
 * updates. When the composition is disposed after the screen last requested the CLOSE action, the
 * latest credentials go to onLogin. Navigation icon, title, help and web-link requests go to the
 * same callback.
 */
package app.account.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment

import app.navigation3.ResetPasswordScreen

import app.base.BaseApplication
import app.base.ResourceIds
import app.base.Drawables

import navigation.ScaffoldAction
import navigation.ScaffoldCallback
import authent.AuthentCallback
import app.account.ui.Gen8ThemeForLogin
import app.account.ui.Gen8AuthentUiTheme

import app.core.AnalyticsEvents

import org.slf4j.LoggerFactory

internal class ResetPasswordFragment : Fragment() {

    /**
     * Set only between onAttach and onDetach, and every use is null-safe, so events after detach
     * are dropped.
     */
    private var listener: AuthentCallback? = null

    private var login: String? = null

    private var password: String? = null



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host context does not implement
        // AuthentCallback.
        this.listener = context as AuthentCallback
    }

    override fun onDetach() {
        super.onDetach()
        this.listener = null
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The Compose tree lives in a ComposeView built with the fragment's context, and the
        // screen is wrapped in the login theme.
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8ThemeForLogin {
                    renderScreen()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With no arguments bundle both fields keep their current values, and an absent key gives
     * null.
     */
    private fun readArguments() {
        arguments?.let { bundle ->
            login = bundle.getString(ARG_LOGIN)
            password = bundle.getString(ARG_PASSWORD)
        }
    }

    @Composable
    private fun renderScreen() {
        // Seeds the editable login from the argument, or from an empty string if none was passed.
        var login = remember { mutableStateOf(this.login ?: "") }
        val password = remember { mutableStateOf("") }
        val reqTriggered = remember { mutableStateOf(false) }

        // Keyed on Unit, so the effect is set up once and its onDispose runs only when
        // renderScreen leaves the composition, for example after onClose pops the fragment.
        DisposableEffect(Unit) {
            onDispose {
                // Fire on dispose
                if (reqTriggered.value) {
                    // Example: if the screen last set CLOSE and onPasswordReset delivered "user"
                    // and "pw1", disposal calls onLogin("user", "pw1"); after BACK nothing is
                    // sent.
                    listener?.onLogin(login.value, password.value)
                }
            }
        }
        Surface(modifier = Modifier.fillMaxSize()) {
            Gen8AuthentUiTheme {
                // The screen gets the argument login, not the composable's state. The
                // forgotten-link handler logs an analytics action and then opens the URL from the
                // application's wifiService, so the application must be a BaseApplication. onClose
                // pops the back stack at once.
                ResetPasswordScreen(
                        modifier = Modifier.fillMaxSize(),
                        login = this@ResetPasswordFragment.login,
                        brand = stringResource(id = ResourceIds.appName),
                        scaffoldCallback = object : ScaffoldCallback {
                            // The requested action sets both the toolbar icon and whether disposal
                            // will log in: BACK clears the flag and CLOSE sets it.
                            override fun setNavigationAction(action: ScaffoldAction) {
                                when (action) {
                                    ScaffoldAction.BACK -> {
                                        reqTriggered.value = false
                                        listener?.setNavigationIcon(Drawables.back)}
                                    ScaffoldAction.CLOSE -> {
                                        reqTriggered.value = true
                                        listener?.setNavigationIcon(Drawables.close)}
                                }
                            }

                            override fun setTitle(topBarTextRes: Int) {
                                listener?.setToolbarTitle(topBarTextRes)
                            }
                        },
                        onHelpClicked = { listener?.onOpenHelpSite() },
                        onForgotLinkClick = {
                            AnalyticsEvents.trackUserAction(
                                    requireContext(),
                                    getString(ResourceIds.trackingAction),
                                    getString(ResourceIds.trackingLabel),
                                    null
                            )

                            (activity?.application as BaseApplication).wifiService.getLinkLabel().let{ url ->
                                listener?.onOpenWebSite(url) }
                        },
                        onPasswordReset = { newLogin, newPassword ->
                            login.value = newLogin
                            password.value = newPassword
                        },
                        onClose = { activity?.supportFragmentManager?.popBackStackImmediate() }
                )
            }
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(ResetPasswordFragment::class.java)

        /**
         * Bundle keys for the two arguments; readArguments reads them back with the same
         * constants.
         */
        private const val ARG_LOGIN = "lf_kb_lgn"

        private const val ARG_PASSWORD = "lf_kbp_dap"

        /**
         * Creates a new instance of [ResetPasswordFragment].
         * @param password the password passed as argument
         * @param login the login passed as argument
         * @return the new instance
         */
        fun newInstance(password: String?, login: String?) = ResetPasswordFragment().apply {
            // Either value may be null; putString stores the null and getString then returns it.
            arguments = Bundle().apply {
                putString(ARG_LOGIN, login)
                putString(ARG_PASSWORD, password)
            }
        }
    }
}
