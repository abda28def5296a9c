/*
 * Binds a product offer block: given content options, it shows a title, a horizontal row of store
 * logos, up to two action buttons and an optional link, or hides them all when no option is
 * active. bind sorts the options into à-la-carte groups, on-demand groups and on-demand channel
 * products, then hands them to bindPurchaseButton and bindSubscribeButton. Click handlers close
 * over those lists and report through the DetailEventListener given to setListener. Buttons that
 * stay visible get fresh click handlers on each bind, so a recycled holder reacts to its latest
 * options.
 */
package app.broadcast.rail

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ResourceIds
import app.base.ViewIds
import app.content3.ChannelContentOption
import app.extension.extendTouchArea
import app.extension.StoreExtension.getStoreImageUrl
import app.extension.setGone as gone
import app.extension.setStrikeThrough as strikeThrough
import app.extension.setVisible as visible
import app.product.Gen8ContentOptions
import app.product.ProductBase
import app.vod.offer.ContentOptionGroup
import org.slf4j.LoggerFactory
import replay.model.ContentOptionReplay

class PurchaseViewHolder(
    view: View,
    private val showSubscribeLink: Boolean) : RecyclerView.ViewHolder(view) {

    companion object {
        /**
         * Layout to inflate for this holder; it must contain every view looked up below, since
         * each lookup is forced non-null with !! and throws otherwise.
         */
        val VIEW_RES_ID = com.welvelia.android.gen8.sfr.R.layout.fip_purchase
        private val LOG = LoggerFactory.getLogger(PurchaseViewHolder::class.java)
    }

    private val context = view.context

    private val titleView: TextView = view.findViewById<TextView>(ViewIds.offerTitle)!!
    private val recyclerView: RecyclerView = view.findViewById<RecyclerView>(ViewIds.offerRecyclerView)!!
    private val purchaseButton: Button = view.findViewById<Button>(ViewIds.offerPurchaseButton)!!
    private val subscribeButton: Button = view.findViewById<Button>(ViewIds.offerSubscribeButton)!!
    private val alreadySubscribeLink: TextView = view.findViewById<TextView>(ViewIds.offerAlreadySubscribeLink)!!

    private var adapter: StoreLogoAdapter =
        StoreLogoAdapter(context)

    /**
     * Captured once at construction from the inflated layout, so bind can restore the layout's own
     * title after a playable bind replaced it.
     */
    private val defaultTitle: CharSequence = titleView.text
    private var contentTitle = ""
    /**
     * Stays null until setListener is called; every click handler uses ?. so clicks made before
     * then do nothing.
     */
    private var listener: DetailEventListener? = null
    
    init {
        // Logos are laid out in one horizontal row, in list order.
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
    }

    fun setListener(listener: DetailEventListener) {
        this.listener = listener
    }

    fun bind(contentOptions: Gen8ContentOptions?, contentTitle: String) {

        // The block shows only when at least one option is active; a null wrapper, a null list or
        // a list of only inactive options takes the else branch and hides every view. Inactive
        // options still go to the adapter and to the split below.
        if (contentOptions?.options != null && contentOptions.options.any { it.isActive }) {
            val options = contentOptions.options
            titleView.visible()
            recyclerView.visible()
            adapter.updateOptions(options)

            // Record external values
            this.contentTitle = contentTitle

            // Set title according to nature
            if (contentOptions.playableItems.isNotEmpty()) {
                // Playable items switch the title to the playable wording; otherwise defaultTitle
                // is put back, which matters when a recycled holder was bound to playable content
                // before.
                titleView.text = context.getString(ResourceIds.offersWithPlayableTitle)
            } else {
                titleView.text = defaultTitle
            }

            // Create local collections to store some content options group
            val alacarteContents = ArrayList<ContentOptionGroup>()
            val vodContents = ArrayList<ContentOptionGroup>()
            val vodChannels = ArrayList<ProductBase>()

            // Loop on options to split the collections
            options.forEach { option ->
                when (option) {
                    is ContentOptionGroup -> {
                        // Order matters: a group flagged both on-demand and live or replay goes
                        // only to vodContents. Groups with none of those flags, and options of any
                        // other type, are dropped.
                        when {
                            option.isOnDemand -> {
                                vodContents.add(option)
                            }
                            option.isLive || option.isReplay -> {
                                alacarteContents.add(option)
                            }
                        }
                    }
                    is ContentOptionReplay -> {
                        if (option.isOnDemand) {
                            vodChannels.add(option)
                        }
                    }
                    is ChannelContentOption -> {
                        if (option.isOnDemand) {
                            vodChannels.add(option)
                        }
                    }
                }
            }

            // Display purchase button, respecting the content nature (live, replay ...)
            bindPurchaseButton(alacarteContents)

            // Display subscribe button, respecting the content nature (pack or SVOD offer) and
            // channel contents
            bindSubscribeButton(vodContents, vodChannels)
        } else {
            titleView.gone()
            recyclerView.gone()
            purchaseButton.gone()
            subscribeButton.gone()
            alreadySubscribeLink.gone()
        }
    }

    private fun bindPurchaseButton(alacarteContents: ArrayList<ContentOptionGroup>) {
        // Example: one live group and one replay group make both flags true, so the button reads
        // purchaseLiveAndReplay and a click passes both flags with the whole list.
        val canBuyLive = alacarteContents.any { it.isLive }
        val canBuyReplay = alacarteContents.any { it.isReplay }

        if (!canBuyLive && !canBuyReplay) {
            purchaseButton.gone()
        } else {
            val purchaseTextResId = when {
                canBuyLive && canBuyReplay -> ResourceIds.purchaseLiveAndReplay
                canBuyLive -> ResourceIds.purchaseLive
                else -> ResourceIds.purchaseReplay
            }
            purchaseButton.text = context.getString(purchaseTextResId)
            purchaseButton.setOnClickListener {
                listener?.onPurchase(alacarteContents, canBuyLive, canBuyReplay)
            }

            purchaseButton.visible()
        }
    }

    private fun bindSubscribeButton(vodContents: ArrayList<ContentOptionGroup>, vodChannels: ArrayList<ProductBase>) {
        when {
            // When both lists are filled, the channel flow wins and vodContents plays no part in
            // the click.
            vodContents.isNotEmpty() && vodChannels.isNotEmpty() -> {
                subscribeButton.visible()

                subscribeButton.setOnClickListener {
                    startSubscriptionFlow(vodChannels)
                }

                bindAlreadySubscribeLink()
            }
            vodContents.isNotEmpty() -> {
                subscribeButton.visible()
                subscribeButton.setOnClickListener {
                    // Uses only the first group: the last of its svodOffer siCodes is the offer
                    // id; if the offer or its codes are null, or the list is empty, the click does
                    // nothing. The image comes from that group's store, or is null.
                    vodContents.first().svodOffer?.siCodes?.lastOrNull()?.let {offerId ->
                        listener?.onSubscribe(
                            offerId,
                            vodContents.first().store?.getStoreImageUrl(context)
                        )
                    }

                }

                bindAlreadySubscribeLink()
            }
            vodChannels.isNotEmpty() -> {
                subscribeButton.visible()
                subscribeButton.setOnClickListener {
                    startSubscriptionFlow(vodChannels)
                }

                bindAlreadySubscribeLink()
            }
            else -> {
                // The link is hidden here too, since bindAlreadySubscribeLink is only reached from
                // the branches above.
                subscribeButton.gone()
                alreadySubscribeLink.gone()
            }
        }

    }

    private fun startSubscriptionFlow(vodChannels: ArrayList<ProductBase>) {
        // Collects channel ids in first-seen order without duplicates; a null channelId is kept
        // once like any other value.
        val productIds = ArrayList<String?>()
        vodChannels.forEach {
            when (it) {
                is ContentOptionReplay -> {
                    if (!productIds.contains(it.channelId)) {
                        productIds.add(it.channelId)
                    }
                }
                is ChannelContentOption -> {
                    if (!productIds.contains(it.channelId)) {
                        productIds.add(it.channelId)
                    }
                }
            }
        }

        // An image is sent only when exactly one channel product exists; the check uses the raw
        // list, so two replay options on the same channel give one product id but a null image.
        val imageUrl = if (vodChannels.size == 1) {
            val channel = vodChannels.first()
            when (channel) {
                is ContentOptionReplay -> {
                    channel.store?.getStoreImageUrl(context)
                }
                is ChannelContentOption -> {
                    channel.channelNumber
                }
                else -> {
                    null
                }
            }
        } else {
            null
        }

        listener?.onWatch(productIds = productIds, imageUrl = imageUrl)
    }

    private fun bindAlreadySubscribeLink() {
        // When showSubscribeLink is false nothing is changed here, so the link keeps whatever
        // state the layout or an earlier bind left it in.
        if (showSubscribeLink) {
            alreadySubscribeLink.strikeThrough()
            alreadySubscribeLink.extendTouchArea(10f)
            alreadySubscribeLink.visible()
            alreadySubscribeLink.setOnClickListener {
                listener?.onAlreadySubscribe()
            }
        }
    }

}
