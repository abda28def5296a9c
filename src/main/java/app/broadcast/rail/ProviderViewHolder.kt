/*
 * Binds the purchase area of a content detail item: a subscribe button, a purchase button, an
 * optional already-subscribed link and a Compose promotion panel. bind() first hides all four
 * views. It then shows the subscribe button when any option is on demand, the purchase button
 * unless every option is on demand, and the promotion when one is found among the live or replay
 * groups. Clicks go to the DetailEventListener from setListener(). The listener is read only when
 * a click happens, so it may be set before or after bind().
 */
package app.broadcast.rail

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.recyclerview.widget.RecyclerView
import app.base.ResourceIds
import app.base.ResourceIdsGroupW
import app.content3.ChannelContentOption
import app.extension.extendTouchArea
import app.extension.getSingleVodPromotion
import app.extension.StoreExtension.getStoreImageUrl
import app.extension.setGone
import app.extension.setStrikeThrough
import app.extension.setVisible
import app.offer.quality.PurchaseMode
import app.product.Gen8ContentOptions
import app.ui.common.PromotionUi
import app.ui.common.toPromoDetailsViewData
import app.vod.offer.ContentOptionGroup
import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import replay.model.ContentOptionReplay

class ProviderViewHolder(
    view: View,
    private val showAlreadySubscribe: Boolean
) : RecyclerView.ViewHolder(view) {
    companion object {
        val VIEW_RES_ID = com.welvelia.android.gen8.sfr.R.layout.fip_provider
        private val LOGGER: Logger = LoggerFactory.getLogger(ProviderViewHolder::class.java)
    }

    private val context: Context = itemView.context

    /**
     * Each lookup is force-unwrapped, so a layout missing one of these views fails when the holder
     * is constructed.
     */
    private val purchaseButton: Button = itemView.findViewById<Button>(ResourceIdsGroupW.purchase_button)!!
    private val subscribeButton: Button = itemView.findViewById<Button>(ResourceIdsGroupW.subscribe_button)!!
    private val alreadySubscribeLink: TextView = itemView.findViewById<TextView>(ResourceIdsGroupW.already_subscribe_link)!!
    private val promoDetailComposeView: ComposeView = itemView.findViewById<ComposeView>(ResourceIdsGroupW.promo_detail_compose_view)!!
    /**
     * Until setListener() is called, clicks reach no one because of the safe calls.
     */
    private var listener: DetailEventListener? = null
    private var contentTitle: String = ""

    fun setListener(listener: DetailEventListener) {
        this.listener = listener
    }

    fun bind(contentOption: Gen8ContentOptions?, contentTitle: String, contentOptionId: String?) {
        // Early exit when there is no option data or no option is active; a null options list
        // counts as empty. contentTitle keeps its old value in this case.
        if (contentOption == null || (contentOption.options ?: emptyList()).none { it.isActive }) {
            subscribeButton.setGone()
            purchaseButton.setGone()
            alreadySubscribeLink.setGone()
            promoDetailComposeView.setGone()
            return
        }
        this.contentTitle = contentTitle
        // Everything is hidden before parts are shown again, since a recycled holder may still
        // show views from its previous binding.
        subscribeButton.setGone()
        purchaseButton.setGone()
        alreadySubscribeLink.setGone()
        promoDetailComposeView.setGone()

        if (contentOption.options?.any { it.isOnDemand } == true) {
            bindSubscribeButton(contentOption)
        }
        // Purchase is skipped only when every option is on demand. A mix, for example one
        // on-demand option and one live group, shows both buttons.
        if (!(contentOption.options?.all { it.isOnDemand } ?: false)) {
            bindPurchaseButton(contentOption)
        }
        // The promotion is looked up whichever buttons were shown.
        bindPromotion(contentOptionId, contentOption)
    }

    /**
     * Bind purchase button.
     */
    private fun bindPurchaseButton(contentOption: Gen8ContentOptions) {
        // Only ContentOptionGroup entries that are live or replay count here; live sets the
        // rentable flag and replay sets the buyable flag.
        val groups = contentOption.options?.filterIsInstance<ContentOptionGroup>()
            ?.filter { it.isLive || it.isReplay }.orEmpty()
        val hasRentable = groups.any { it.isLive }
        val hasBuyable = groups.any { it.isReplay }

        // Example: one live group and one replay group give rent_or_buy. Only live gives rent.
        // Only replay, or no matching group at all, falls through to buy.
        val buttonText = when {
            hasRentable && hasBuyable -> context.getString(ResourceIds.purchase_rent_or_buy)
            hasRentable -> context.getString(ResourceIds.purchase_rent)
            else -> context.getString(ResourceIds.purchase_buy)
        }
        purchaseButton.text = buttonText
        purchaseButton.setOnClickListener {
            // The filtered groups and both flags are captured at bind time, not recomputed on
            // click.
            listener?.onPurchase(groups, hasRentable, hasBuyable)
        }
        purchaseButton.setVisible()
    }

    /**
     * Bind subscrive button and "Already Subscribed" link if needed.
     */
    private fun bindSubscribeButton(contentOption: Gen8ContentOptions) {
        // first() cannot throw here, because bind() calls this only when some option is on demand.
        val offer = contentOption.options?.first { it.isOnDemand }
        subscribeButton.setOnClickListener {
            when (offer) {
                is ContentOptionGroup -> {
                    // With no svod offer or no siCodes, the click returns without notifying the
                    // listener. Otherwise the first code is passed, along with the store image URL
                    // when a store is set.
                    listener?.onSubscribe(offer.svodOffer?.siCodes?.firstOrNull() ?: return@setOnClickListener, offer.store?.let { it.getStoreImageUrl(this.itemView.context) })
                }
                is ContentOptionReplay -> {
                    // Passes a one-element list holding this option's channel id.
                    listener?.onWatch(ArrayList(listOf(offer.channelId)), offer.store?.let { it.getStoreImageUrl(this.itemView.context) })
                }
                is ChannelContentOption -> {
                    // Here the second argument is the channel number rather than an image URL.
                    // Option types not matched above do nothing on click.
                    listener?.onWatch(ArrayList(listOf(offer.channelId)), offer.channelNumber)
                }
            }
        }

        subscribeButton.setVisible()
        // The link can appear only together with the subscribe button, and only when the
        // constructor flag is set.
        if (showAlreadySubscribe) {
            alreadySubscribeLink.setStrikeThrough()
            alreadySubscribeLink.extendTouchArea(10f)
            alreadySubscribeLink.setOnClickListener {
                listener?.onAlreadySubscribe()
            }
            alreadySubscribeLink.setVisible()
        }
    }

    /**
     * Bind for promotion.
     */
    private fun bindPromotion(
        contentOptionId: String?,
        contentOption: Gen8ContentOptions
    ) {
        // When contentOptionId is null, every live or replay group is considered; otherwise only
        // groups whose productId matches it.
        val options = contentOption.options?.filterIsInstance<ContentOptionGroup>()
            ?.filter { option ->
                (contentOptionId == null || option.productId == contentOptionId) &&
                        (option.isLive || option.isReplay)
            }.orEmpty()

        when (val promotion = options.getSingleVodPromotion()) {
            null -> {
                promoDetailComposeView.setGone()
            }
            else -> {
                // Unlike the promotion lookup above, these flags scan all options, not only the
                // filtered groups.
                val hasBuyable = contentOption.options?.any { it is ContentOptionGroup && it.isReplay }
                    ?: false
                val hasRentable = contentOption.options?.any { it is ContentOptionGroup && it.isLive }
                    ?: false

                // Example: replay groups only gives PURCHASE, live groups only gives RENT, and
                // both or neither leave the mode null.
                val purchaseMode = when {
                    hasBuyable && hasRentable -> null
                    hasBuyable -> PurchaseMode.PURCHASE
                    hasRentable -> PurchaseMode.RENT
                    else -> null
                }

                showPromotion(purchaseMode, promotion)
            }
        }
    }

    /**
     * Show promotion UI using ComposeView
     */
    private fun showPromotion(
        purchaseMode: PurchaseMode?,
        promotion: ContentOptionVodPromotion
    ) {
        val data = toPromoDetailsViewData(promotion)
        promoDetailComposeView.apply {
            // The composition is disposed when the view detaches from the window or the holder is
            // released from the recycler pool.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool)
            // Each call replaces the previous content, so a rebind shows the new promotion.
            setContent {
                PromotionUi(
                    purchaseMode = purchaseMode,
                    data = data
                )
            }
        }
        promoDetailComposeView.setVisible()
    }
}
