/*
 * Shows a bottom sheet that lists a content's playable items and passes the user's choice to the
 * caller's SelectionListener. onViewCreated builds the list once: non-live items come first in
 * their given order, then live items ordered by channel title. It hands that list to
 * PlayableItemAdapter, whose selections go through an inner listener that also sets itemSelected.
 * onDetach reads that flag, so in live-only mode, closing the sheet without a pick reports the
 * whole list as dismissed.
 */
package app.alvivan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.slf4j.LoggerFactory
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import core.R
import databinding.SelectPlayableItemBinding
import app.extension.setGone
import app.extension.setVisible
import app.product.PlayableContext
import app.ui.sheet.BottomSheetFragment

internal class SelectPlayableItemDialogFragment(
    private val contentDetail: ContentDetails,
    private val playableItems: ArrayList<PlayableItem>,
    private val serieInfo: Gen8SerieInfo?,
    private val liveOnly : Boolean,
    private val listener: SelectionListener
) : BottomSheetFragment() {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(SelectPlayableItemDialogFragment::class.java)
    }

    private var _binding : SelectPlayableItemBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so use it only while the view
     * exists.
     */
    private val binding get() = _binding!!

    /**
     * Set by either selection callback; stays false if the sheet closes without a pick.
     */
    private var itemSelected = false

    private lateinit var adapter : PlayableItemAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SelectPlayableItemBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Dismissal is reported only when nothing was chosen and the sheet was opened for live
        // items, and the listener gets the unfiltered constructor list.
        if (!itemSelected && liveOnly) {
            listener.onItemsDismissed(playableItems)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(-1) is true once the list has moved off its top, which shows
                // the elevation view and switches the bottom padding; back at the top both revert.
                if (recyclerView.canScrollVertically(-1)) {
                    binding.selectPlayableItemDialogFragmentElevation.setVisible()
                    recyclerView.setPadding(0,0,0,resources.getDimensionPixelSize(R.dimen.padding_scrolled))
                } else {
                    binding.selectPlayableItemDialogFragmentElevation.setGone()
                    recyclerView.setPadding(0,0,0,resources.getDimensionPixelSize(R.dimen.padding))
                }
            }
        })

        binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        binding.titleView.text = if (liveOnly) getString(R.string.title_live) else getString(R.string.title_all)

        // The adapter is told only whether series info exists; the info itself is passed later in
        // setContent.
        adapter = PlayableItemAdapter(serieInfo != null).apply {
            setListener(object : SelectionListener {
                override fun onItemSelected(contentDetail: ContentDetails, playableItem: PlayableItem) {
                    itemSelected = true
                    listener.onItemSelected(contentDetail, playableItem)
                }

                override fun onItemSelectedInSerie(contentDetail: ContentDetails, playableItem: PlayableItem, info: Gen8SerieInfo?) {
                    itemSelected = true
                    listener.onItemSelectedInSerie(contentDetail, playableItem, info)
                }
            })
        }
        binding.recyclerView.adapter = adapter

        // sortedWith is stable, so live items with equal channel titles keep their relative input
        // order.
        val filteredList = playableItems
            .filter {
                it.playableContext == PlayableContext.LIVE
            }.sortedWith(
                ChannelComparator()
            )

        // Non-live items come first, followed by live items sorted by channel title
        val sortedItems = ArrayList<PlayableItem>()
        val filtered = playableItems
            .filter {
                it.playableContext != PlayableContext.LIVE
            }
        sortedItems.addAll(filtered)
        sortedItems.addAll(filteredList)

        adapter.setContent(contentDetail, sortedItems, serieInfo)

    }

    class ChannelComparator : Comparator<PlayableItem> {
        override fun compare(left: PlayableItem, right: PlayableItem): Int {
            // compareValues treats null as smaller than any title, so live items with no channel
            // or no channel title sort ahead of titled ones.
            return compareValues(left.channel?.title, right.channel?.title)
        }
    }

}
