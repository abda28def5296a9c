/*
 * Pairs a product id with channel data and that channel's EPG diffusions, copying the channel
 * fields into properties when the object is built. The secondary constructor builds one from a
 * web-service content option.
 */
package app.content3

import app.channel.ChannelDto
import app.product.ProductBase
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionWsModel

class ChannelContentOption(
    productId: String,
    channelDto: ChannelDto,
    val diffusions: List<EpgDiffusion>
) : ProductBase(productId) {

    /**
     * A null diffusionList gives an empty list. A diffusion with a null id, title, start, end or
     * duration throws a NullPointerException, which fails the whole construction.
     */
    constructor(
        contentOptionWsModel: ContentOptionWsModel,
        channelDto: ChannelDto
    ) : this(
        contentOptionWsModel.productId,
        channelDto,
        contentOptionWsModel.diffusionList?.let { list ->
            list.map {
                EpgDiffusion(
                    diffusionId = it.id!!,
                    title = it.title!!,
                    startMillis = it.startDate!!,
                    endMillis = it.endDate!!,
                    durationMinutes = it.duration!!,
                    isLive = it.isLive,
                )
            }
        } ?: emptyList()
        )

    val channelId: String = channelDto.channelEpgId
    val channelName: String = channelDto.name
    val logoUrl: String = channelDto.serviceId
    val channelNumber: String = channelDto.logo
    val isAvailable: Boolean = channelDto.hasAccess
    private val hasCatchup: Boolean = channelDto.hasStream
    val isHidden: Boolean = channelDto.canCast

    override val isLive: Boolean get() = false
    override val isReplay: Boolean get() = false
    override val isOnDemand: Boolean get() = !isAvailable

    override fun toString() = ""

    /**
     * This is true only when at least one diffusion is airing at the current clock time and the
     * channel has both access and a stream.
     */
    fun isPlayableNow() = diffusions.firstOrNull{ it.isAiring } != null && isAvailable && hasCatchup
}
