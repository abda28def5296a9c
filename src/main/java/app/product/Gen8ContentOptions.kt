/*
 * Turns a list of products into two derived lists, each computed once on first access and then
 * reused. The first holds playable items that tell how each product can be watched now. The second
 * holds broadcast entries for every diffusion of every channel. Channel options, replay options
 * and option groups are recognised by type, and any other ProductBase subtype is skipped by both
 * builders. Because the lists are cached, later changes to the list behind options do not show in
 * them.
 */
package app.product

import app.content3.ChannelContentOption
import app.vod.offer.ContentOptionGroup
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemChannel
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOption
import com.dalrera.android.tv.gen8.model.content.option.PlayableItemOptionOffer
import replay.model.ContentOptionReplay

class Gen8ContentOptions(val options: List<ProductBase>) {
    /**
     * Uses the default synchronized lazy mode, so threads that read it for the first time at the
     * same moment share one build.
     */
    val playableItems: List<PlayableItem> by lazy {
        buildPlayableItems(this)
    }
    val channelItems: List<BroadcastOnItem> by lazy {
        buildChannelItems(this)
    }

    private fun buildChannelItems(contentOptions: Gen8ContentOptions): List<BroadcastOnItem> {
        val result = ArrayList<BroadcastOnItem>()
        val channels = ArrayList<ChannelContentOption>()
        contentOptions.options.forEach { playableItem ->
            if (playableItem is ChannelContentOption) {
                channels.add(playableItem)
            }
        }
        // The output is grouped by channel in options order, with one entry per diffusion. For
        // example, two channels with 3 and 0 diffusions give 3 entries.
        channels.forEach { channel ->
            channel.diffusions.forEach { diffusion ->
                result.add(
                    BroadcastOnItem(
                        channel.isAvailable,
                        // ChannelContentOption keeps the logo in channelNumber and the service id in logoUrl.
                        channel.channelNumber,
                        channel.channelId,
                        channel.logoUrl,
                        channel.channelName,
                        diffusion.startMillis,
                        diffusion.endMillis,
                        diffusion.epgRefId,
                        diffusion.isLive
                    )
                )
            }
        }
        return result
    }

    private fun buildPlayableItems(gen8ContentOptions: Gen8ContentOptions): List<PlayableItem> {
        val result = mutableListOf<PlayableItem>()
        gen8ContentOptions.options.forEach {
            when (it) {
                is ChannelContentOption -> if (it.isPlayableNow()) {
                    // Only whether some diffusion is airing matters. The item carries channel
                    // data, not the diffusion, so each channel adds at most one LIVE item.
                    val live = it.diffusions.find { diffusion ->
                        diffusion.isAiring
                    }
                    if (live != null) {
                        result.add(PlayableItem(playableContext = PlayableContext.LIVE, channel = PlayableItemChannel(it.channelId, it.channelName, it.channelNumber, it.isHidden)))
                    }
                }
                is ContentOptionReplay -> {
                    // findFirstPlayableOffer is called twice. When no playable offer is found,
                    // option becomes null, but the REPLAY item is still added.
                    if (it.isOfferAvailable()) {
                        val playableItemOption = it.findFirstPlayableOffer()?.run {
                            PlayableItemOption(it.productId, listOf(PlayableItemOptionOffer(packId = null, svodId = null, offerId = offerId, offerType = "REPLAY", rentingType = null, downloadable = downloadable, streams = streams)))
                        }
                        // action is kept only when it is an Action.RedirectApp, otherwise it is
                        // null. Missing channel fields become empty strings.
                        result.add(PlayableItem(playableContext = PlayableContext.REPLAY,
                            store = it.store,
                            option = playableItemOption,
                            action = it.action as? Action.RedirectApp,
                            channel = PlayableItemChannel(it.channelId.orEmpty(), it.channelName.orEmpty(), it.channelLogo.orEmpty(), it.isCatchUp),
                            diffusionDate = it.diffusionDate,
                            availabilityEndDate = it.findFirstPlayableOffer()?.endDate)
                        )
                    }
                }
                is ContentOptionGroup -> {
                    val vodOffer = it.findVodOffer()
                    if (vodOffer != null) {
                        // The first match wins. An offer that is both in an SVOD and in a pack
                        // gets SVOD, and one that is in neither and not buyable gets VOD.
                        val context = when {
                            vodOffer.isInSvod -> PlayableContext.SVOD
                            vodOffer.isInPack || vodOffer.isBuyable -> PlayableContext.PACK
                            else -> PlayableContext.VOD
                        }
                        result.add(PlayableItem(
                            playableContext = context,
                            store = it.store,
                            option = PlayableItemOption(
                                productId = it.productId,
                                playableItemOptionOffers = listOf(PlayableItemOptionOffer(
                                    packId = vodOffer.packId,
                                    svodId = vodOffer.svodId,
                                    offerId = vodOffer.offerId,
                                    offerType = "VOD",
                                    rentingType = vodOffer.rentingType,
                                    downloadable = vodOffer.isDownloadable,
                                    streams = vodOffer.streams as List<Gen8Stream>
                                ))
                            ),
                            availabilityEndDate = when {
                                // Simple rentals and pack offers pass rentingEndDate as it is,
                                // possibly null. EST rentals and buyable offers pass it only when
                                // it is non-null, which also gives null otherwise. Any other offer
                                // has no end date.
                                vodOffer.isSimpleRented || vodOffer.isInPack -> vodOffer.rentingEndDate
                                (vodOffer.isEstRented || vodOffer.isBuyable) && vodOffer.rentingEndDate != null -> vodOffer.rentingEndDate
                                else -> null
                            }
                        ))
                    }
                }
            }
        }
        return result
    }

    override fun toString(): String {
        // Returns an empty string, so logging an instance shows none of its options.
        return ""
    }
}
