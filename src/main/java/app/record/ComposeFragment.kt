package app.record

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import org.slf4j.LoggerFactory

/**
 * Shows the record settings screen in a ComposeView, with no theme or Surface wrapper applied here.
 */
class RecordSettingsFragment : Fragment() {

    companion object {
        private val log = LoggerFactory.getLogger(RecordSettingsFragment::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        // A new ComposeView is built on each onCreateView, so the content restarts with every new
        // view.
        setContent {
            (RecordSettingsComposables.INSTANCE.lambda3 as @Composable () -> Unit)()
        }
    }
}
