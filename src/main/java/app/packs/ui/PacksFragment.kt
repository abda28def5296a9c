/*
 * Shows a Compose PacksScreen inside a fragment. Callers pass argumentsFor's bundle as the
 * fragment arguments, and onCreateView reads the ContentDetails back from it under the same key.
 * The screen also gets the host activity's window size class. Pack ids chosen on the screen go
 * through selectPack to the ContentNavigator stored in onAttach and cleared in onDetach.
 */
package app.packs.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import app.theme3.Gen8Theme
import com.dalrera.android.tv.gen8.model.ContentDetails
import app.navigation.ContentNavigator
import org.slf4j.LoggerFactory
import pack.PacksScreen

/**
 * Fragment used to show a [PacksScreen] as UI.
 */
class PacksFragment : Fragment() {

    companion object {

        private val logger = LoggerFactory.getLogger(PacksFragment::class.java)

        /**
         * Build arguments needed when creating this [PacksFragment] with a [ContentDetails].
         */
        fun argumentsFor(contentDetails: ContentDetails) = Bundle().apply {
            // This key must match the one read in onCreateView, or the screen receives null
            // details.
            putParcelable("bkp.cd", contentDetails)
        }
    }

    /**
     * Non-null only between onAttach and onDetach, and only when the host is a ContentNavigator.
     */
    private var listener: ContentNavigator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a host implementing ContentNavigator receives pack selections. With any other host they
        // are dropped.
        if (context is ContentNavigator) {
            listener = context
        }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(requireContext()).also {
        it.setContent {
            Gen8Theme {
                Surface {
                    // BundleCompat returns null when the key is missing or holds another type, and
                    // missing arguments also give null, so PacksScreen must accept null details.
                    PacksScreen(calculateWindowSizeClass(requireActivity()), arguments?.let { BundleCompat.getParcelable(it, "bkp.cd", ContentDetails::class.java) }) {
                        selectPack(it)
                    }
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops the fragment from holding the host after detaching, and
        // later selections then do nothing.
        listener = null
    }

    // region INTERNALS

    private fun selectPack(packId: String) {
        // With a null listener the pack id is dropped.
        listener?.showPackDetail(packId)
    }

    // endregion
}
