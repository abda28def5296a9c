/*
 * Hosts a titled vertical rail of broadcasts inside an outer list row, backed by its own
 * `BroadcastListAdapter`. It converts incoming broadcasts to row items, drops duplicates, orders
 * them, and hides both the title and the list when nothing remains.
 */
package app.broadcast.rail

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ResourceIds
import app.base.ViewIds
import app.browse.toBroadcastOnItem
import app.extension.setGone
import app.extension.setVisible
import app.product.BroadcastOnItem
import app.record.RecordViewModel
import app.reminder.ReminderViewModel
import org.slf4j.LoggerFactory

class BroadcastRailHolder(
    view: View,
    private val fragment: Fragment,
    recordViewModel: RecordViewModel,
    reminderViewModel: ReminderViewModel,
    onBroadcastOnListener: ItemActionListener,
) :
    RecyclerView.ViewHolder(view) {

    companion object {
        val VIEW_RES_ID = com.welvelia.android.gen8.sfr.R.layout.fip_similar_rail
        private val LOG = LoggerFactory.getLogger(BroadcastRailHolder::class.java)
    }

    private val railTitle: TextView = itemView.findViewById<TextView>(ViewIds.railTitle)!!
    private val railRecycler: RecyclerView = itemView.findViewById<RecyclerView>(ViewIds.railRecycler)!!
    private val adapter = BroadcastListAdapter(fragment, recordViewModel, reminderViewModel)

    /**
     * The rail starts hidden, so it appears only after a non-empty list has been bound.
     */
    init {
        railTitle.text = itemView.context.getString(ResourceIds.railTitleLabel)
        railRecycler.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        adapter.listener = onBroadcastOnListener
        railRecycler.adapter = adapter
        railRecycler.setGone()
        railTitle.setGone()
    }

    fun bindBroadcasts(broadcasts: List<BroadcastOnItem>?) {
        // Items that fail conversion are dropped. Duplicates with the same epg id and start date
        // keep the first occurrence. The rest are sorted by start date, with ties broken by
        // channel title.
        val broadcastOnItems = broadcasts?.let {
            broadcasts.mapNotNull { broadcast ->
                broadcast.toBroadcastOnItem()
            }.distinctBy { broadcast -> Pair(broadcast.epgId, broadcast.startDate) }
                .sortedWith(compareBy({ broadcast -> broadcast.startDate }, { broadcast -> broadcast.channelTitle }))
        }
        // A null input, or a list that ends up empty after filtering, hides the rail and leaves
        // the adapter's previous list in place.
        if (!broadcastOnItems.isNullOrEmpty()) {
            railRecycler.setVisible()
            railTitle.setVisible()
            adapter.setBroadcasts(broadcastOnItems)
        } else {
            railRecycler.setGone()
            railTitle.setGone()
        }
    }
}
