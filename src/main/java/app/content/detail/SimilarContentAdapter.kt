/*
 * Shows a list of similar content as a single horizontal rail row. The adapter has one row when
 * the list is non-empty and none otherwise, and that row's RailViewHolder receives the whole list
 * plus the click listener at bind time. setSimilarContent replaces the list and refreshes, while
 * setListener only stores the listener, which reaches the holder on its next bind.
 */
package app.content.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.R
import app.broadcast.rail.RailViewHolder
import com.dalrera.android.tv.gen8.model.Content
import org.slf4j.LoggerFactory

class SimilarContentAdapter constructor(
    private val fragment: Fragment
) : RecyclerView.Adapter<RailViewHolder>() {
    private var similarContent: List<Content> = ArrayList()
    private var listener: SimilarContentListener? = null
    fun setSimilarContent(similarContent: List<Content>) {
        this.similarContent = similarContent
        notifyDataSetChanged()
    }

    /**
     * The whole list goes into one rail, so the row count is 1 or 0, never the list size.
     */
    override fun getItemCount(): Int = if (similarContent.isNotEmpty()) 1 else 0

    /**
     * The position is ignored because there is at most one row.
     */
    override fun onBindViewHolder(holder: RailViewHolder, position: Int) {
        holder.setRailContents(similarContent)
        holder.setListener(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RailViewHolder =
        RailViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.fip_similar_rail, parent, false),
            fragment
        )

    /**
     * No refresh follows, so a rail that is already bound keeps its old listener until it is
     * rebound.
     */
    fun setListener(listener: SimilarContentListener?) {
        this.listener = listener
    }

    interface SimilarContentListener {
        fun onContentClicked(content: Content?)
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(SimilarContentAdapter::class.java)
    }
}
