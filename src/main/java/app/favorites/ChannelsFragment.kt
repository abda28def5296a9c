/*
 * Hosts the reminder settings screen inside a fragment via a ComposeView, passing a no-top-app-bar
 * state.
 */
package app.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.browse.TopAppBarState
import app.reminder2.ReminderSettingsScreen
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ChannelsFragment : Fragment() {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ChannelsFragment::class.java)
    }

    /**
     * The inflater and container go unused: the view is built in code from requireContext(), which
     * throws if the fragment is not attached.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            ReminderSettingsScreen(TopAppBarState.NoTopAppBar)
        }
    }
}
