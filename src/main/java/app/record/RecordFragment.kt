/*
 * Shows the records list in a Compose view and mirrors the screen's current actions onto delete
 * and cancel items in the activity toolbar. The host context, when it implements RecordListener,
 * receives record selections and plan requests. The composable reports its actions through
 * onActionsChanged, which stores them and refreshes item visibility. The menu provider caches the
 * two menu items and sends a selection to the onClick of the first matching action.
 */
package app.record

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.base.ResourceIdsGroupW
import org.slf4j.LoggerFactory
import app.records.recordsScreen
import app.browse.ScreenAction
import app.browse.TopAppBarState
import sh.RecordListener
import app.theme3.Gen8Theme

class RecordFragment : Fragment() {

    companion object {
        private val log = LoggerFactory.getLogger(RecordFragment::class.java)
    }

    /**
     * Null when the host does not implement RecordListener; record and settings clicks then do
     * nothing.
     */
    private var listener: RecordListener? = null
    private var deleteMenuItem: MenuItem? = null
    private var cancelMenuItem: MenuItem? = null
    /**
     * Empty until the screen first reports its actions, so both menu items stay hidden until then.
     */
    private var items: List<ScreenAction> = emptyList()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RecordListener) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = ComposeView(requireContext()).apply {
        setContent {
            Gen8Theme {
                Surface {
                    // Before onPrepareMenu has cached the items, refreshMenu only updates null
                    // references, and the visibility is applied later when the menu is prepared.
                    recordsScreen(
                        screenType = TopAppBarState.NoTopAppBar,
                        onRecordClick = { record -> listener?.onRecordSelected(record) },
                        onRecordSettingsClick = { listener?.onPlanRequested() },
                        onActionsChanged = {
                            items = it
                            refreshMenu()
                        }
                    )
                }
            }
        }
    }

    private fun setupMenu() {
        val menuHost = requireActivity() as MenuHost
        // Bound to the view lifecycle with RESUMED, so the provider is active only while resumed
        // and is removed when this view is destroyed.
        menuHost.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Nothing to do
            }

            override fun onPrepareMenu(menu: Menu) {
                // Cache the "delete" and "cancel" menu items
                deleteMenuItem = menu.findItem(ResourceIdsGroupW.menuDelete)
                cancelMenuItem = menu.findItem(ResourceIdsGroupW.menuCancel)
                refreshMenu()
            }

            // Delete and cancel return true even when no matching action exists, so those
            // selections are consumed either way.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
                when (menuItem.itemId) {
                    ResourceIdsGroupW.menuDelete -> {
                        items.firstOrNull { it.type == ScreenAction.ScreenActionType.DELETE }
                            ?.onClick?.invoke()
                        true
                    }

                    ResourceIdsGroupW.menuCancel -> {
                        items.firstOrNull { it.type == ScreenAction.ScreenActionType.CANCEL }
                            ?.onClick?.invoke()
                        true
                    }

                    else -> false
                }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * Called from both onPrepareMenu and the action callback, so visibility follows whichever of
     * the two ran last.
     */
    private fun refreshMenu() {
        // Show each menu item only when the screen offers the matching action
        deleteMenuItem?.isVisible =
            items.firstOrNull { it.type == ScreenAction.ScreenActionType.DELETE } != null
        cancelMenuItem?.isVisible =
            items.firstOrNull { it.type == ScreenAction.ScreenActionType.CANCEL } != null
    }

    /**
     * Dropping the host here stops later callbacks from reaching a detached activity.
     */
    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs for each new view, so every view registers its own provider tied to that view's
        // lifecycle.
        setupMenu()
    }
}
