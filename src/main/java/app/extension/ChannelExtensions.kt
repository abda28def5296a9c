/*
 * Converts live-TV Channel objects into the DTO and UI-model shapes used by channel cards,
 * recording rights and browse content, and builds a placeholder Channel. The color image lookup
 * supplies the card's logo, and each mapper copies fields one to one with no shared state.
 */
package app.extension

import android.content.Context
import app.browse.ChannelContent
import app.channel.ChannelDto
import com.dalrera.android.tv.live.model.Channel
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import recording.dto.ChannelRightsDto

private val logger : Logger = LoggerFactory.getLogger("ChannelExtension")

// Placeholder channel without any real data
internal fun createFakeChannel() : Channel {
    // Every constructor argument is positional, with id "fake" and empty, false, zero or null
    // values everywhere else, so a change to Channel's parameter order requires this call to
    // change as well.
    return Channel(
        "fake", "", "", false, false, false, false, null,
        false, false, null, false, null, false,
        false, "", null, 0, emptyList(), emptyList(),
        null, emptyList(), false, null, null, false, false, false
    )
}

internal fun Channel.getColorImageUrl() : String? {
    // Takes the first image whose type is exactly "color"; returns null when no such image exists
    // or when its url is null.
    return this.images.firstOrNull { it.type == "color" }?.url
}

internal fun Channel.getColorImageUrlForContext(context: Context) : String? {
    return this.images.firstOrNull { it.type == "color" }?.let {
        it.url
    }
}

internal fun Channel.toChannelCardData(context: Context): ChannelDto {
    return ChannelDto(
        channelId = this.id,
        name = this.title,
        logo = this.getColorImageUrlForContext(context) ?: "",
        hasAccess = this.isAccess,
        channelEpgId = this.epgId,
        serviceId = this.serviceId,
        hasStream = this.isStreamAvailable,
        canCast = this.canCast
    )
}

internal fun Channel.toChannelInfo(): ChannelRightsDto {
    return ChannelRightsDto(this.epgId, this.isAccess, this.isNpvr)
}

fun Channel.toChannelUiModel(): ChannelContent {
    return ChannelContent(
        contentId = this.id,
        serviceId = this.serviceId,
        epgId = this.epgId,
        channelName = this.title,
        channelNumber = this.number,
        isCatchup = this.isSessionControlled,
        isRestartable = this.hasAffOnStartOver,
        isRecordable = this.hasAffOnTimeShift,
    )
}
