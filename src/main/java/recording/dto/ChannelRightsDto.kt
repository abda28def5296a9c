/*
 * Carries the two flags hasAccess and isNpvr for one channel EPG id.
 */
package recording.dto

data class ChannelRightsDto(
        val channelEpgId: String,
        val hasAccess: Boolean,
        val isNpvr: Boolean
)
