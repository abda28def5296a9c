/*
 * Shows the connected-devices screen as a fragment by hosting Compose content inside a
 * ComposeView. Callers build its argument bundle with createArguments, and onCreateView reads the
 * id back from that bundle. It then passes the id to ConnectedDevicesScreen with no top app bar.
 */
package fip.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.browse.TopAppBarState
import app.devices2.ConnectedDevicesScreen
import app.theme3.Gen8Theme
import org.slf4j.LoggerFactory

class ConnectedDevicesFragment : Fragment() {

    companion object Arguments {
        /**
         * Stores the id under the same key that onCreateView reads, so changing one key without
         * the other makes the screen receive 0, which is also what it gets when the fragment has
         * no arguments at all.
         */
        fun createArguments(id: Int): Bundle {
            val args = Bundle()
            args.putInt("cdf.bkm.ri", id)
            return args
        }

        private val TAG = LoggerFactory.getLogger(ConnectedDevicesFragment::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    Surface {
                        ConnectedDevicesScreen(
                            arguments?.getInt("cdf.bkm.ri")
                                ?: 0,
                            TopAppBarState.NoTopAppBar
                        )
                    }
                }
            }
        }
    }
}
