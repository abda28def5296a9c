/*
 * Shows Compose UI in a plain Fragment: onCreateView creates a ComposeView on the fragment's
 * context and sets Content() as its composition, so the fragment's whole view is that composable
 * tree.
 */
package app.download.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import org.slf4j.LoggerFactory

class ComposeFragment : Fragment() {

    companion object {
        private val logger = LoggerFactory.getLogger(ComposeFragment::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Content()
            }
        }
    }
}
