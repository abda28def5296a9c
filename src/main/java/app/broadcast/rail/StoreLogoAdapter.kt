/*
 * Turns a list of product options into store logo URLs and shows each as a row whose image Glide
 * loads. updateOptions keeps only on-demand, replay or live options and resolves each to a URL,
 * dropping those that give null. It then replaces the whole list and notifies the adapter. The URL
 * list is the adapter's only state: getItemCount and onBindViewHolder read it by position.
 */
package app.broadcast.rail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.LayoutIds
import app.base.ViewIds
import app.content3.ChannelContentOption
import app.extension.StoreExtension.getStoreImageUrl
import app.product.ProductBase
import app.vod.offer.ContentOptionGroup
import com.bumptech.glide.Glide
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import replay.model.ContentOptionReplay

/**
 * Displays the logos of stores
 *
 */
class StoreLogoAdapter(private val context: Context) : RecyclerView.Adapter<StoreLogoAdapter.StoreLogoViewHolder>() {

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(StoreLogoAdapter::class.java)
    }

    inner class StoreLogoViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val logoView = itemView.findViewById<ImageView>(ViewIds.storeLogo)!!

        /**
         * Glide loads the URL into the row's image; a rebound holder simply gets a new load into
         * the same view.
         */
        fun loadLogo(storeLogoUrl: String) {

            Glide.with(itemView.context)
                .load(storeLogoUrl)
                .into(logoView)
        }
    }

    /**
     * List of logo to be displayed
     */
    private var logoUrls = emptyList<String>()

    /**
     * Update options and refresh the displayed logos
     */
    fun updateOptions(options: List<ProductBase>) {

        // An option passes if any one of the three flags is set.
        val playableOptions = options.filter { it.isOnDemand || it.isReplay || it.isLive }

        // Options that resolve to null are dropped, so the row count can be lower than the
        // filtered option count.
        logoUrls = playableOptions.mapNotNull { resolveLogoUrl(it, context) }.toList()

        // The list is replaced wholesale, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount() = logoUrls.size

    override fun onBindViewHolder(holder: StoreLogoViewHolder, position: Int) {
        holder.loadLogo(logoUrls[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreLogoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutIds.storeLogoItem, parent, false)
        return StoreLogoViewHolder(view)
    }

    /**
     * Resolves logo url for this option
     */
    private fun resolveLogoUrl(option: ProductBase, context: Context): String? {
        // Group and replay options go through their store, and a missing store gives null.
        // ChannelContentOption returns its channelNumber, and any other type gives null.
        return when (option) {

            is ContentOptionGroup -> {
                option.store?.getStoreImageUrl(context)
            }
            is ContentOptionReplay -> {
                option.store?.getStoreImageUrl(context)
            }

            is ChannelContentOption -> {
                option.channelNumber
            }

            else -> null
        }
    }
}
