/*
 * Shows one help entry by hosting a Compose screen inside the app theme and a Surface. The entry
 * key is read from the fragment arguments, and links tapped in the screen open in a custom tab of
 * the host activity.
 */
package help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.browse.TopAppBarState
import app.core.ActivityUtils
import app.faq.HelpEntryScreen
import app.theme3.Gen8Theme
import org.slf4j.LoggerFactory

class HelpDetailsFragment : Fragment() {


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            Gen8Theme {
                Surface {
                    // If the arguments or the key are missing, an empty key is passed; no top app
                    // bar is drawn.
                    HelpEntryScreen(arguments?.getString(ARG_BKS) ?: "", TopAppBarState.NoTopAppBar) { url -> ActivityUtils.openCustomTab(requireActivity(), url) }
                }
            }
        }
        return composeView
    }

    companion object {
        private val log = LoggerFactory.getLogger(HelpDetailsFragment::class.java)

        private const val ARG_BKS = "bks_entry_key"

        /**
         * Returns only the arguments Bundle, not a fragment, so the caller must set it on the
         * fragment.
         */
        fun newInstance(key: String) = Bundle().apply { putString(ARG_BKS, key) }
    }
}
