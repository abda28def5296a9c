package app.alvivan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.ResourceIds
import app.download.DownloadMediaQuality
import app.download.DownloadQuality
import app.download.DownloadQualityList
import app.ui.binding.ItemDownloadQualityBinding
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory

/**
 * The listener may be null, in which case clicks do nothing. The same mMediaStream is passed back
 * with every selected quality.
 */
class DownloadQualityAdapter(val listener: SelectDownloadQualityDialogListener?, val mMediaStream: MediaStream) : RecyclerView.Adapter<DownloadQualityAdapter.QualityViewHolder>() {

    companion object {
        private val logger = LoggerFactory.getLogger(DownloadQualityAdapter::class.java)
    }

    private var downloadQualities: DownloadQualityList = DownloadQualityList()

    /**
     * Create a view holder
     *
     * @param parent parent viewgroup
     * @param viewType view type
     * @return self view holder
     * @see [PlayableItemAdapter.onCreateViewHolder]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityViewHolder {
        return QualityViewHolder(ItemDownloadQualityBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * View holder has been recycled, release its click listener.
     *
     * @param holder self view holder
     */
    override fun onViewRecycled(holder: QualityViewHolder) {
        super.onViewRecycled(holder)
        // Clearing the click listener stops a recycled row from reporting its old item before it
        // is bound again.
        holder.unbind()
    }

    fun setDownloadQualities(downloadQualityItems: DownloadQualityList) {
        downloadQualities = downloadQualityItems
        // The whole list is replaced, so every row is redrawn.
        notifyDataSetChanged()
    }

    /**
     * Get items count
     *
     * @return items count size
     * @see PlayableItemAdapter.getItemCount
     */
    override fun getItemCount(): Int = downloadQualities.size

    /**
     * Bind download quality item to view holder.
     *
     * @param holder self view holder
     * @param position item position
     * @see [PlayableItemAdapter.onBindViewHolder]
     */
    override fun onBindViewHolder(holder: QualityViewHolder, position: Int) {
        holder.bind(downloadQualities[position])
    }

    /**
     * View holder class
     *
     * @property binding view binding
     * @property mDownloadMediaQuality self [DownloadMediaQuality]
     * @see PlayableItemAdapter.PlayableItemViewHolder
     */
    inner class QualityViewHolder(private val binding: ItemDownloadQualityBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * This is set in bind before the click listener is attached, so onItemClick always finds
         * it initialised.
         */
        private lateinit var mDownloadMediaQuality: DownloadMediaQuality

        /**
         * Bind item to view holder.
         *
         * @param downloadQuality download media quality
         *
         */
        fun bind(downloadQuality: DownloadMediaQuality) {
            this.mDownloadMediaQuality = downloadQuality

            val qualityTitle = when (downloadQuality.quality) {
                DownloadQuality.MINIMUM -> itemView.context.getString(ResourceIds.download_quality_minimum)
                DownloadQuality.STANDARD -> itemView.context.getString(ResourceIds.download_quality_standard)
                DownloadQuality.MAXIMUM -> itemView.context.getString(ResourceIds.download_quality_maximum)
                else -> {
                    // A quality outside the three known values uses its enum name as the title.
                    downloadQuality.quality.name
                }
            }

            // The size is shown only when it is positive. For example, STANDARD with sizeInMo 300
            // formats the standard title and 300 together. Otherwise the localised title is shown
            // alone.
            binding.downloadQualityItemText.text = if (downloadQuality.sizeInMo > 0) {
                String.format(itemView.context.getString(ResourceIds.download_quality_with_size), qualityTitle, downloadQuality.sizeInMo)
            } else {
                qualityTitle
            }

            // The click listener is attached again on every bind because unbind clears it.
            itemView.setOnClickListener(this::onItemClick)
        }

        /**
         * Release the click listener of the item view.
         *
         * @see PlayableItemAdapter.PlayableItemViewHolder.unbind
         */
        fun unbind() {
            itemView.setOnClickListener(null)
        }

        /**
         * Item click callback
         *
         * @param view item view
         */
        private fun onItemClick(view: View) {
            listener?.onQualitySelected(mMediaStream, mDownloadMediaQuality)
        }
    }
}
