package app.playback.state

/**
 * Whether the programmes of a channel may be recorded, by the channel's rights.
 */
enum class ChannelRecordability {
    CHANNEL_RECORDABLE, CHANNEL_NOT_RECORDABLE, CHANNEL_WITH_NO_ACCESS
}
