/*
 * Shows a horizontal rail of related content with a title above it, inside an outer list. The init
 * block wires a RailAdapter into the inner RecyclerView and keeps both the rail and the title
 * hidden until setRailContents() supplies items. Card clicks come back from the adapter through
 * onContentClicked and are relayed to the listener set with setListener().
 */
package app.broadcast.rail

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.Dimens2
import app.base.ResourceIds
import app.base.ResourceIdsGroupW
import app.browse.CardSize
import app.content.detail.SimilarContentAdapter
import app.content.viewmodel.RailAdapter
import app.extension.setGone
import app.extension.setVisible
import com.dalrera.android.tv.gen8.model.Content
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import listeners.ContentClickListener

class RailViewHolder(view: View, hostFragment: Fragment) : FipViewHolder(view), ContentClickListener {
    companion object {
        private var LOGGER: Logger = LoggerFactory.getLogger(RailViewHolder::class.java)
    }

    private val railTitle: TextView = itemView.findViewById<TextView>(ResourceIdsGroupW.rail_title)!!
    private val railRecycler = itemView.findViewById<RecyclerView>(ResourceIdsGroupW.rail_recycler)!!
    private val adapter: RailAdapter
    private var listener: SimilarContentAdapter.SimilarContentListener? = null

    override fun onContentClicked(content: Content) {
        // The click is dropped when no listener has been set.
        listener?.onContentClicked(content)
    }

    override fun release() {}

    /**
     * This block runs after the property initializers above, so railTitle and railRecycler already
     * exist. It must also assign adapter, which is declared without a value.
     */
    init {
        railRecycler.layoutManager =
            LinearLayoutManager(hostFragment.requireContext(), RecyclerView.HORIZONTAL, false)
        adapter = RailAdapter(hostFragment.requireContext(), false, CardSize.SMALL)
        // Registers this holder as the adapter's click listener, so card clicks arrive at
        // onContentClicked.
        adapter.setListener(this)
        railRecycler.adapter = adapter
        railRecycler.setGone()
        railTitle.setGone()
    }

    fun setRailContents(mGen8Contents: List<Content>) {
        // The height is the rail_height pixel size plus rail_height_extra, truncated to an
        // integer. For example, 200 px plus 12.6 px gives 212 px.
        railRecycler.layoutParams.height = (
            itemView.resources.getDimensionPixelSize(Dimens2.rail_height) +
                itemView.resources.getDimension(Dimens2.rail_height_extra)
            ).toInt()
        railTitle.text = itemView.resources.getString(ResourceIds.rail_title)
        railTitle.setVisible()
        railRecycler.setVisible()
        // The new list is handed to the adapter only after the title and the rail are made
        // visible.
        adapter.setContents(mGen8Contents)
    }

    fun setListener(listener: SimilarContentAdapter.SimilarContentListener?) {
        this.listener = listener
    }
}
