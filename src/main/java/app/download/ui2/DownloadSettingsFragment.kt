package app.download.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.browse.TopAppBarState
import app.settings.DownloadSettingsScreen
import app.theme3.Gen8Theme

/**
 * Hosts the download settings screen in a fragment (the detail activity's "more" menu opens it).
 * Like the record settings fragment, the screen shows no top bar of its own: the activity's
 * toolbar stays above it.
 */
class DownloadSettingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            Gen8Theme {
                Surface {
                    DownloadSettingsScreen(screenType = TopAppBarState.NoTopAppBar)
                }
            }
        }
    }
}
