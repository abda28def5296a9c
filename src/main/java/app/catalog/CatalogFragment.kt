/*
 * Hosts the catalog Compose screen inside a fragment and passes its selection events on to the
 * activity it is attached to. onAttach keeps the context as the callback, onCreateView wires the
 * screen's lambdas to that callback through null-safe calls, and onDetach clears it, so any
 * selection made without a callback host is silently dropped.
 */
package app.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import app.browse.TopAppBarState
import app.theme3.Gen8Theme
import catalog.CatalogScreen
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import sh.AuthentCallback

class CatalogFragment : Fragment() {

    // Only set while attached to a context implementing AuthentCallback
    private var host: AuthentCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // When the context does not implement AuthentCallback, host stays null and both screen
        // callbacks do nothing.
        if (context is AuthentCallback) {
            host = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    Surface {
                        CatalogScreen(
                            screenType = TopAppBarState.NoTopAppBar,
                            goToLive = { _, metaOption -> host?.onOptionSelected(metaOption.name, metaOption.id) },
                            goToStore = { metaOption -> host?.onStoreSelected(metaOption.id) }
                        )
                    }
                }
            }
        }
    }

    override fun onDetach() {
        // Cleared before super so the fragment keeps no reference to the activity once detached.
        host = null
        super.onDetach()
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(CatalogFragment::class.java)
    }
}
