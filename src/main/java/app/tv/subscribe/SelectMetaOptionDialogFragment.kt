/*
 * Shows a Compose bottom sheet of meta options for a list of channel EPG ids, then opens a
 * TviOptionFragment for the option the user picks. newInstance writes the arguments and
 * onCreateView reads them back under the same keys. Every action in the child fragment (add,
 * remove, channel or store choice) is passed to listener with the chosen option, and then this
 * sheet dismisses itself. listener is a plain field, not part of the arguments, so the caller has
 * to set it after creating the fragment.
 */
package app.tv.subscribe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.ComposeView
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import org.slf4j.LoggerFactory
import app.selectmeta.SelectMetaOptionDialog
import app.ui.sheet.BottomSheetFragment
import app.theme3.Gen8Theme
import app.tvi.model.TviChannel

class SelectMetaOptionDialogFragment : BottomSheetFragment() {

    /**
     * While this is null, every callback below does nothing, because each call uses a safe call.
     */
    var listener: CatalogUiState? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Gen8Theme {
                    Surface {
                        // If the arguments or the key are missing, this becomes an empty list, so
                        // the dialog still composes.
                        val ceil = arguments?.getStringArrayList("bks.ceil") ?: emptyList()
                        // This is absent whenever newInstance received a null sc, so null is
                        // passed through.
                        val sc = arguments?.getString("bks.sc")

                        SelectMetaOptionDialog(
                            ceil = ceil,
                            sc = sc,
                            onDismiss = { listener?.dismissMetaOptions() },
                            onMetaOptionClick = { tviServiceAccessAuthorized, metaOption ->
                                showMetaOptionDialog(tviServiceAccessAuthorized, metaOption)
                            },
                        )
                    }
                }
            }

        }
    }

    /**
     * Builds the child fragment for the chosen option using the authorized access the dialog
     * supplied. It then wires up the callbacks and shows the fragment.
     */
    private fun showMetaOptionDialog(
        tsaa: Gen8ServiceAccess.Authorized,
        tviOption: TviMetaOption
    ) {

        TviOptionFragment.INSTANCE_FACTORY.newInstance(tsaa, tviOption).apply {
            setListener(object : ActionListener {

                override fun onAddOption() {
                    this@SelectMetaOptionDialogFragment.listener?.addMetaOption(tviOption)
                    // Each callback first reports to listener and then closes this sheet.
                    this@SelectMetaOptionDialogFragment.dismiss()
                }

                override fun onRemoveOption() {
                    this@SelectMetaOptionDialogFragment.listener?.removeMetaOption(tviOption)
                    this@SelectMetaOptionDialogFragment.dismiss()
                }

                override fun onChannelSelected(channel: TviChannel) {
                    this@SelectMetaOptionDialogFragment.listener?.selectChannel(tviOption, channel)
                    this@SelectMetaOptionDialogFragment.dismiss()
                }

                override fun onStoreSelected(store: Store) {
                    this@SelectMetaOptionDialogFragment.listener?.selectStore(tviOption, store)
                    this@SelectMetaOptionDialogFragment.dismiss()
                }
            })
        }.apply {
            // The fragment is shown on this fragment's childFragmentManager and tagged with this
            // class's simple name.
            show(
                this@SelectMetaOptionDialogFragment.childFragmentManager,
                SelectMetaOptionDialogFragment::class.java.simpleName
            )
        }
    }

    companion object {
        /**
         * sc is stored only when it is non-null. The list is copied into an ArrayList because
         * putStringArrayList takes that type.
         */
        fun newInstance(
            tviServiceAccessAuthorized: Gen8ServiceAccess.Authorized,
            channelEpgIds: List<String>,
            sc: String?
        ) = SelectMetaOptionDialogFragment().apply {
            arguments = Bundle().apply {
                putParcelable("bkp.tsaa", tviServiceAccessAuthorized)
                putStringArrayList("bks.ceil", ArrayList(channelEpgIds))
                if (sc != null) {
                    putString("bks.sc", sc)
                }
            }
        }

        private val LOG = LoggerFactory.getLogger(SelectMetaOptionDialogFragment::class.java)
    }
}
