/*
 * Hosts the Compose download screen in a Fragment and links it to the activity's options menu.
 * DownloadScreen reports its current screen actions through onDownloadsChanged. Those actions are
 * stored in downloads, which drives both the visibility of the delete and cancel items and what
 * their clicks run. Navigation goes to the host activity through the Fetcher listener, which
 * exists only between attach and detach.
 */
package app.download.ui2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.calculateWindowSizeClass
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.base.ResourceIds
import app.browse.ScreenAction
import app.browse.ScreenAction.ScreenActionType
import app.browse.TopAppBarState
import app.download.ui.DownloadScreen
import app.theme3.Gen8Theme
import org.slf4j.LoggerFactory

class DownloadsFragment : Fragment() {

    companion object {
        private val logger = LoggerFactory.getLogger(DownloadsFragment::class.java)
    }

    /**
     * Null unless the host activity implements Fetcher; the ?. calls then make navigation
     * callbacks do nothing.
     */
    private var listener: Fetcher? = null

    private var deleteItem: MenuItem? = null

    private var cancelItem: MenuItem? = null

    /**
     * Latest actions from DownloadScreen; empty until the first onDownloadsChanged, which hides
     * both menu items.
     */
    private var downloads = listOf<ScreenAction>()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Fetcher) {
            listener = context
        }
    }

    @OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    Surface {
                        // Derived from the activity window, so rotation or resizing gives the
                        // screen a new size class on recomposition.
                        val windowSizeClass = calculateWindowSizeClass(requireActivity())

                        DownloadScreen(
                            windowSizeClass = windowSizeClass,
                            topAppBarState = TopAppBarState.NoTopAppBar,
                            onGoToPlayer = { listener?.goToPlayer(it) },
                            onBrowse = { listener?.browse() },
                            onDownloadsChanged = {
                                downloads = it
                                refreshMenu()
                            }
                        )
                    }
                }
            }
        }
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        registerMenuProvider()
    }

    private fun registerMenuProvider() {
        // Throws ClassCastException if the host activity is not a MenuHost.
        val menuHost = requireActivity() as MenuHost
        menuHost.addMenuProvider(object : MenuProvider {
            // Inflates nothing; the delete and cancel items are only looked up by id in
            // onPrepareMenu, and a missing item stays null, so refreshMenu skips it.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    ResourceIds.actionDelete -> {
                        // The click is consumed (true) even when no DELETE action exists, in which
                        // case nothing runs.
                        downloads.find { it.type == ScreenActionType.DELETE }.let {
                            it?.onClick?.invoke()
                        }

                        return true
                    }
                    ResourceIds.actionCancel -> {
                        downloads.find { it.type == ScreenActionType.CANCEL }.let {
                            it?.onClick?.invoke()
                        }

                        return true
                    }
                    else -> return false
                }
            }

            override fun onPrepareMenu(menu: Menu) {
                // Caching the items lets refreshMenu, also called from onDownloadsChanged, change
                // visibility without waiting for another prepare pass.
                deleteItem = menu.findItem(ResourceIds.actionDelete)
                cancelItem = menu.findItem(ResourceIds.actionCancel)
                refreshMenu()
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Each item is visible exactly when some action of its type is present; before onPrepareMenu
     * both items are null and nothing changes.
     */
    private fun refreshMenu() {
        deleteItem?.isVisible = downloads.any { it.type == ScreenActionType.DELETE }
        cancelItem?.isVisible = downloads.any { it.type == ScreenActionType.CANCEL }
    }
}
