/*
 * Builds a replay content-option product from a web-service model and channel data. Channel fields
 * are copied into properties once, at construction, and the raw offers are converted to
 * ContentOptionReplayOffer. Availability combines action, the channel's hasAccess flag (held as
 * hasTimeshift) and whether any offer has streams. With an action only the channel flag counts;
 * without one, a stream-bearing offer is also required. isLive and isReplay both return false.
 */
package replay.model

import app.channel.ChannelDto
import app.gen8.convert.Gen8Converters
import app.product.ProductBase
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionOfferWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionWsModel

class ContentOptionReplay(
        productId: String,
        val groupId: String?,
        val title: String,
        val store: Store?,

        channelDto: ChannelDto,

        /**
         * The asset action.
         * If null : availability depends on the offers that have streams.
         * If not null : availability depends on the channel only.
         */
        val action: Action?,

        val offers: List<ContentOptionReplayOffer>,

        val diffusionDate: Long?
) : ProductBase(productId) {

    val channelId: String? = channelDto.channelEpgId

    val channelLogo: String? = channelDto.logo

    val channelName: String? = channelDto.name

    /**
     * Taken from the channel's canCast flag when the object is built; it is not re-read later.
     */
    val isCatchUp: Boolean = channelDto.canCast

    private val hasTimeshift: Boolean = channelDto.hasAccess

    /**
     * Named and positional arguments are mixed here, so store and the converted action must stay
     * in their constructor positions. The action is converted with the fixed value "provider".
     */
    constructor(store: Store?,
                contentOptionWsModel: ContentOptionWsModel,
                channelDto: ChannelDto) :
            this(productId = contentOptionWsModel.productId,
                    groupId = contentOptionWsModel.groupId,
                    title = contentOptionWsModel.title,
                    store,
                    channelDto = channelDto,
                    Gen8Converters.toAction(contentOptionWsModel.action, "provider"),
                    offers = toReplayOffers(contentOptionWsModel.offers),
                    diffusionDate = contentOptionWsModel.diffusionDate,
            )

    override val isLive: Boolean get() {
        return false
    }

    override val isReplay: Boolean get() {
        return false
    }

    /**
     * True only when the channel lacks access. Without an action, it also needs an offer with
     * streams. Example: action null, hasTimeshift false, one offer with two streams gives true.
     */
    override val isOnDemand: Boolean get() {
        return if (action != null) {
            !hasTimeshift
        } else !hasTimeshift && offers.any { it.hasStreams() }
    }

    /**
     * Scans offers in list order and returns null when the list is empty or no offer has streams.
     */
    fun findFirstPlayableOffer(): ContentOptionReplayOffer? {
        return offers.firstOrNull { it.hasStreams() }
    }

    /**
     * The opposite gate to isOnDemand: hasTimeshift must be true. Example: action null,
     * hasTimeshift true, every offer with zero streams gives false.
     */
    fun isOfferAvailable(): Boolean {
        return if (action != null) hasTimeshift else offers.any { it.hasStreams() } && hasTimeshift
    }

    companion object {

        /**
         * A null list gives an empty list. A missing offerId, startDate, endDate or definition
         * throws NullPointerException and aborts the whole conversion. Missing audio fields become
         * "", and streams that convert to null are dropped.
         */
        private fun toReplayOffers(offers: List<ContentOptionOfferWsModel>?): List<ContentOptionReplayOffer> {
            val replayOffers: MutableList<ContentOptionReplayOffer> = ArrayList(10)
            if (offers == null) return emptyList()
            for (offerWsModel in offers) {
                replayOffers.add(ContentOptionReplayOffer(
                        offerWsModel.offerId!!,
                        offerWsModel.audioVersion
                                ?: "",
                        offerWsModel.startDate!!,
                        offerWsModel.endDate!!,
                        offerWsModel.audioFormat ?: "",
                        offerWsModel.definition!!,
                        (offerWsModel.downloadable),
                        offerWsModel.streams?.let { streams ->
                            streams.mapNotNull {
                                Gen8Converters.toStream(it)
                            }
                        } ?: emptyList(),
                        offerWsModel.mediaInfo?.let { mediaInfo -> Gen8Converters.toMediaInfo(mediaInfo) }
                ))
            }
            return replayOffers
        }
    }

    override fun toString(): String {
        return ""
    }
}
