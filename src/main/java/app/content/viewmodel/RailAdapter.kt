/*
 * Feeds a RecyclerView with one card per Content, plus a single spacer row after them when
 * hasFooter is set. setContents replaces the list, recomputes whether any item has a 16:9 image,
 * and rebinds everything. That one flag is shared by every card, which shows its title only when
 * the flag is true, and by the spacer, which gets a larger bottom margin. Each item's preferred
 * image ratio picks one of three card layouts, and positions past the list map to the spacer. Card
 * clicks go to the ContentClickListener given to setListener, and recycled holders drop their
 * click listeners.
 */
package app.content.viewmodel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.Dimens2
import app.base.ResourceIdsGroupW
import app.base.ResourceIdsGroupY
import app.browse.CardSize
import app.browse.ImageFormat
import app.browse.ImageFormats
import app.browse.TileSize
import app.core.DayClock
import app.extension.getImageFormat
import app.extension.ImageUtils
import app.extension.setGone
import app.extension.setVisible
import app.image.AspectRatioParser
import com.dalrera.android.tv.gen8.model.Content
import com.bumptech.glide.Glide
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import listeners.ContentClickListener

/**
 * railLayout is read only to derive layoutType, and hasFooter adds exactly one position after the
 * contents.
 */
class RailAdapter(
    context: Context?,
    private val hasFooter: Boolean,
    railLayout: CardSize
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface RailCallback {
    }

    private var listener: ContentClickListener? = null

    private var items: List<Content> = emptyList()

    /**
     * SMALL and EXTRA_SMALL both map to TileSize.SMALL; the result sizes the image URL each card
     * requests.
     */
    private val layoutType: TileSize =
        when (railLayout) {
            CardSize.SMALL, CardSize.EXTRA_SMALL -> TileSize.SMALL
            CardSize.TALL -> TileSize.TALL
            CardSize.EXTRA_TALL -> TileSize.EXTRA_TALL
        }

    /**
     * True when at least one item's preferred ratio resolves to 16:9; recomputed only by
     * setContents, and false for an empty list.
     */
    private var hasWideFormat: Boolean = false

    /**
     * The listener is read at click time, so it may be set before or after contents are supplied.
     */
    fun setListener(listener: ContentClickListener?, callback: RailCallback? = null) {
        this.listener = listener
    }

    private fun updateHasWideFormat() {
        hasWideFormat = items.any {
            ImageFormats.fromAspectRatio(AspectRatioParser.parse(it.preferredImageRatio)) == ImageFormat.FORMAT_16_9
        }
    }

    /**
     * A full notifyDataSetChanged is needed because hasWideFormat can change with the new list,
     * and that flag affects every card's title and the spacer's margin, not just changed rows.
     */
    fun setContents(contents: List<Content>) {
        items = contents
        updateHasWideFormat()
        notifyDataSetChanged()
    }

    /**
     * Example: 5 contents with a footer give 6 positions, and position 5 is the spacer.
     */
    override fun getItemCount(): Int = items.size + if (hasFooter) 1 else 0

    override fun getItemViewType(position: Int): Int {
        // Type 0 is the spacer; only the single footer position can reach it.
        if (position >= items.size) return 0

        // View type follows the image format of the content
        val format = ImageFormats.fromAspectRatio(
            AspectRatioParser.parse(items[position].preferredImageRatio)
        )
        // A ratio that yields no format falls back to type 1, so it gets the same layout as 16:9.
        return when (format) {
            ImageFormat.FORMAT_16_9, null -> 1
            ImageFormat.FORMAT_2_3 -> 2
            ImageFormat.FORMAT_1_1 -> 3
        }
    }

    /**
     * Cards index items directly by position; the spacer needs no item, only the shared flag.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ContentViewHolder) {
            holder.bind(items[position], hasWideFormat)
        } else if (holder is SpacerViewHolder) {
            holder.applyBottomMargin(hasWideFormat)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Types 1, 2 and 3 inflate the three card layouts; any other value, including the spacer's
        // 0, inflates the spacer layout.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(ResourceIdsGroupY.K, parent, false)
                ContentViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(ResourceIdsGroupY.M, parent, false)
                ContentViewHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(ResourceIdsGroupY.L, parent, false)
                ContentViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(ResourceIdsGroupY.N, parent, false)
                SpacerViewHolder(view)
            }
        }
    }

    /**
     * Clearing click listeners here stops a recycled view from reporting clicks for content it no
     * longer shows.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ContentViewHolder)
            holder.unbind()
        else if (holder is SpacerViewHolder)
            holder.unbind()
    }

    private inner class ContentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private var content: Content? = null
        /**
         * The image view is required and the lookup throws if it is absent; title and progress are
         * optional, so a layout without them still binds.
         */
        private val image: ImageView =
            itemView.findViewById<ImageView>(ResourceIdsGroupW.a5)!!
        private val title: TextView? =
            itemView.findViewById(ResourceIdsGroupW.b5)
        private val progress: ProgressBar? =
            itemView.findViewById(ResourceIdsGroupW.Z4)

        /**
         * Returns null before bind; the format comes from the content itself, defaulting to 16:9,
         * not from the chosen view type.
         */
        fun getImageUrl(): String? {
            return content?.let {
                ImageUtils.getImageUrl(
                    it.images,
                    image.context,
                    it.getImageFormat() ?: ImageFormat.FORMAT_16_9,
                    layoutType
                )
            }
        }

        fun bind(content: Content, showTitle: Boolean) {
            // The clickable area is looked up on every bind and must exist in the layout, or the
            // !! throws.
            val clickable = itemView.findViewById<View>(ResourceIdsGroupW.Y4)
            clickable!!.setOnClickListener(this)
            this.content = content
            title?.let { title ->
                if (showTitle) {
                    title.text = content.title
                    title.setVisible()
                } else {
                    title.setGone()
                }
            }
            // The day signature changes Glide's cache key each day, so an image cached for the
            // same URL is fetched again once the day value changes.
            Glide.with(image)
                .load(getImageUrl())
                .signature(DayClock.currentDay())
                .into(image)
            // Both values must be non-null to show the bar; e.g. duration 3600 and offset 900 fill
            // a quarter of it, with both truncated by toInt.
            progress?.let { progress ->
                if (content.watchingOffset != null && content.duration != null) {
                    progress.max = content.duration.toInt()
                    progress.progress = content.watchingOffset.toInt()
                    progress.setVisible()
                } else {
                    progress.setGone()
                }
            }
        }

        /**
         * Clearing content makes any click that arrives after recycling a no-op.
         */
        fun unbind() {
            itemView.findViewById<View>(ResourceIdsGroupW.Y4)?.setOnClickListener(null)
            content = null
        }

        override fun onClick(v: View) {
            content?.let {
                listener?.onContentClicked(it)
            }
        }
    }

    private inner class SpacerViewHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        fun applyBottomMargin(hasWideFormat: Boolean) {
            itemView.setOnClickListener(this)
            // The margin is reset to the base value first so a recycled spacer does not keep an
            // earlier wide-format extra.
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            val baseMargin = itemView.resources.getDimension(Dimens2.o).toInt()
            params.bottomMargin = baseMargin
            if (hasWideFormat) {
                val extra = itemView.resources.getDimension(Dimens2.q).toInt()
                params.bottomMargin = baseMargin + extra
            }
            // Reassigning the params makes the view lay out again with the new margin.
            itemView.layoutParams = params
        }

        fun unbind() {
            itemView.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            // No rail callback is kept, so the footer click has no effect
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(RailAdapter::class.java)
    }
}
