package screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.account.ui.AuthentBaseFragment
import app.account.ui.Gen8AuthentUiTheme
import ui.login.LoginFirstTimeScreen

/**
 * The login activity's screen for a first connection: how to get the login and password of the
 * customer account.
 */
class LinkActionFragment : AuthentBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent { Gen8AuthentUiTheme { LoginFirstTimeScreen() } }
        }
}
