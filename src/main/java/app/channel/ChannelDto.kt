/*
 * Data holder for a channel's identifiers, logo, and access, stream and cast flags.
 */
package app.channel

data class ChannelDto(
    val channelId: String,
    val name: String,
    val logo: String,
    val hasAccess: Boolean,
    val channelEpgId: String,
    val serviceId: String,
    val hasStream: Boolean,
    val canCast : Boolean
)
