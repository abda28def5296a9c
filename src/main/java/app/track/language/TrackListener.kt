package app.track.language

import com.dalrera.android.tv.v2.model.MediaStream

/**
 * Remembers the tracks chosen for a stream so that they are applied again when its tracks change
 * (a reload, the next episode). The track controller tells it each choice and asks it, on each
 * tracks change, for the selection still to apply.
 */
interface TrackListener {

    /** The tracks to apply to the stream, or null when there is nothing to apply. */
    val selectedTracks: MultiLingualTrackSet?

    fun selectTracks(preferredAudioTrack: MultiLingualTrack?, preferredSubtitleTrack: MultiLingualTrack?)

    fun setMediaStream(stream: MediaStream)

    fun setSubtitleTrack(track: MultiLingualTrack?)

    fun setAudioTrack(track: MultiLingualTrack)

    /** The selection to apply on this tracks change. */
    fun consumePendingSelection(): MultiLingualTrackSet? = selectedTracks

    /** The tracks the player selected, when no selection was pending. */
    fun onTracksUpdated(audioTrack: MultiLingualTrack?, subtitleTrack: MultiLingualTrack?) =
        selectTracks(audioTrack, subtitleTrack)

    fun onAudioTrackSelected(track: MultiLingualTrack) = setAudioTrack(track)

    fun onSubtitleTrackSelected(track: MultiLingualTrack?) = setSubtitleTrack(track)
}
