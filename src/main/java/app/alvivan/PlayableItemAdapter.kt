package app.alvivan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.ResourceIds
import app.browse.ImageFormat
import app.browse.TileSize
import app.extension.ImageUtils
import app.extension.getItemTitle
import app.extension.setGone
import app.product.PlayableContext
import app.ui.binding.PlayableItemBinding
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.bumptech.glide.Glide
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import org.slf4j.LoggerFactory

/**
 * Representing an adapter with some playable items.
 *
 * @property items list of item
 * @property isSeries is it a serie
 */
internal class PlayableItemAdapter(private val isSeries : Boolean) : RecyclerView.Adapter<PlayableItemAdapter.PlayableItemViewHolder>() {

    companion object {

        private val logger = LoggerFactory.getLogger(PlayableItemAdapter::class.java)
    }

    /**
     * This stays null until setContent, and clicks are ignored until then.
     */
    private var contentDetails: ContentDetails? = null

    private var items: ArrayList<PlayableItem> = arrayListOf()
    private var serieInfo : Gen8SerieInfo? = null
    private var listener: SelectionListener? = null

    /**
     * Create a view holder
     *
     * @param viewGroup parent viewgroup
     * @param viewType view type
     * @return self view holder
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PlayableItemViewHolder {
        return PlayableItemViewHolder(PlayableItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false))
    }

    /**
     * View holder has been recycled, release its click listener.
     *
     * @param holder self view holder
     */
    override fun onViewRecycled(holder: PlayableItemViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }

    /**
     * The given list is stored as is and replaces the old one entirely, so every row is redrawn.
     */
    fun setContent(contentDetail: ContentDetails, items: ArrayList<PlayableItem>, serieInfo: Gen8SerieInfo?) {
        this.contentDetails = contentDetail
        this.items = items
        this.serieInfo = serieInfo
        notifyDataSetChanged()
    }

    /**
     * Without a listener, row clicks have no effect.
     */
    fun setListener(listener: SelectionListener) {
        this.listener = listener
    }

    /**
     * Get items count
     *
     * @return items count size
     */
    override fun getItemCount(): Int = items.size


    /**
     * Bind playable item to view holder.
     *
     * @param holder self view holder
     * @param position item position
     */
    override fun onBindViewHolder(holder: PlayableItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * View holder class
     * @property binding view binding
     * @property playableItem self [PlayableItem]
     */
    inner class PlayableItemViewHolder(private val binding: PlayableItemBinding) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {

        /**
         * This is set in bind before the click listener is attached, so a click reports the row's
         * current item.
         */
        private var playableItem: PlayableItem? = null

        /**
         * Bind item to view holder, check item not null and also all required fields view holder
         * before trying to bind it to holder.
         *
         * @param playableItem item to bind
         */
        fun bind(playableItem: PlayableItem) {

            this.playableItem = playableItem

            // set playable title
            playableItem.getItemTitle(itemView.context)?.let { title ->
                binding.selectPlayableItemDialogItemDetails.visibility = View.VISIBLE
                binding.selectPlayableItemDialogItemDetails.text = title
            } ?: binding.selectPlayableItemDialogItemDetails.setGone()

            // LIVE rows show the channel label and logo. All other contexts show the store name
            // and image, with a label chosen by context.
            binding.selectPlayableItemDialogItemProvider.text = null
            Glide.with(itemView).clear(binding.selectPlayableItemDialogItemLogo)
            when (playableItem.playableContext) {
                PlayableContext.LIVE -> {
                    playableItem.channel?.let { channelContent ->
                        binding.selectPlayableItemDialogItemProvider.text = itemView.resources.getString(ResourceIds.playable_item_channel_label, channelContent.title)
                        // set logo
                        Glide.with(itemView).load(channelContent.logoUrl).into(binding.selectPlayableItemDialogItemLogo)
                    }
                }
                else -> {
                    playableItem.store?.apply {
                        binding.selectPlayableItemDialogItemProvider.text = itemView.resources.getString(
                            when (playableItem.playableContext) {
                                // SVOD, VOD and PACK share the store label, and REPLAY has its
                                // own. Any other context uses the default label.
                                PlayableContext.SVOD,
                                PlayableContext.VOD,
                                PlayableContext.PACK -> ResourceIds.playable_item_store_label
                                PlayableContext.REPLAY -> ResourceIds.playable_item_replay_label
                                else -> ResourceIds.playable_item_default_label
                            }, this.name)

                        // set image
                        ImageUtils.getImageUrl(this.images, itemView.context, ImageFormat.FORMAT_1_1, TileSize.SMALL)?.let { imageUrl ->
                            Glide.with(itemView).load(imageUrl).into(binding.selectPlayableItemDialogItemLogo)
                        }
                    }
                }
            }

            // The click listener is attached again on every bind because unbind clears it.
            itemView.setOnClickListener(this)
        }

        /**
         * Release the click listener of the item view.
         */
        fun unbind() {
            itemView.setOnClickListener(null)
        }

        override fun onClick(view: View) {
            // isSeries decides which callback runs. The series callback also passes serieInfo,
            // which may be null.
            contentDetails?.let {
                if (isSeries) {
                    playableItem?.let { playable ->
                        listener?.onItemSelectedInSerie(it, playable, serieInfo)
                    }
                } else {
                    playableItem?.let { playable ->
                        listener?.onItemSelected(it, playable)
                    }
                }
            }
        }
    }
}
