package app.track.language

/**
 * Represents the selected audio and subtitle tracks for media playback.
 *
 * This class groups the selected [MultiLingualTrack] for audio and subtitle streams.
 *
 * Either [audioTrack] or [subtitleTrack] may be `null`.
 *
 * @property audioTrack The selected audio track, or `null` if none is selected.
 * @property subtitleTrack The selected subtitle track, or `null` if none is selected.
 */
data class MultiLingualTrackSet(
    val audioTrack: MultiLingualTrack?,
    val subtitleTrack: MultiLingualTrack?
)
