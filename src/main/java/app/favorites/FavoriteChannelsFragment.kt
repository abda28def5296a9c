/*
 * Shows the channels screen opened on its favorites tab, hosted in a fragment through a
 * ComposeView. The content is wrapped in Gen8Theme and a Material 3 Surface. The screen gets the
 * window size class of the host activity together with a no-top-app-bar state.
 */
package app.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.browse.TopAppBarState
import app.channels2.RecordTab
import app.channels2.ChannelsScreen
import app.theme3.Gen8Theme
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class FavoriteChannelsFragment : Fragment() {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(FavoriteChannelsFragment::class.java)
    }

    /**
     * The opt-in is needed because calculateWindowSizeClass is marked as an experimental Material
     * 3 API.
     */
    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            Gen8Theme {
                Surface {
                    // requireActivity() throws if the fragment is detached; the size class comes
                    // from the activity's current window bounds, so layout can follow window size
                    // changes.
                    ChannelsScreen(
                        calculateWindowSizeClass(requireActivity()),
                        RecordTab.FAVORITES,
                        TopAppBarState.NoTopAppBar
                    )
                }
            }
        }
    }
}
