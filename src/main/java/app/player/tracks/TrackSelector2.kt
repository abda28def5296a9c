/*
 * Holds the audio and subtitle tracks chosen for a stream and reports them as a selection only for
 * replay or VOD streams. setMediaStream sets the stream kind. The setters store copies with
 * groupIndex null and index -1, not the track objects passed in.
 */
package app.player.tracks

import app.track.language.MultiLingualTrack
import app.track.language.MultiLingualTrackSet
import app.track.language.TrackListener
import com.dalrera.android.tv.v2.model.MediaStream
import org.slf4j.LoggerFactory

class TrackSelector2 : TrackListener {
    companion object {
        private val logger = LoggerFactory.getLogger(TrackSelector2::class.java)
    }

    private var audioTrack: MultiLingualTrack? = null
    private var subtitleTrack: MultiLingualTrack? = null

    private var isReplayOrVod: Boolean = false

    private lateinit var mediaStream: MediaStream

    /**
     * Null for other stream kinds, when neither track is set, or before setMediaStream.
     */
    override val selectedTracks: MultiLingualTrackSet?
        get() {
            if (!isReplayOrVod) {
                return null
            }

            if (audioTrack != null || subtitleTrack != null) {
                return MultiLingualTrackSet(
                    audioTrack,
                    subtitleTrack,
                )
            }

            return null
        }

    /**
     * A preferred audio track only replaces an existing audio choice. A preferred subtitle only
     * fills an empty slot, so a null preference leaves it empty.
     */
    override fun selectTracks(preferredAudioTrack: MultiLingualTrack?, preferredSubtitleTrack: MultiLingualTrack?) {
        preferredAudioTrack?.let { preferred ->
            // The audio track is only replaced when one is already set
            if (audioTrack == null) return@let

            setAudioTrack(preferred)
        }

        if (subtitleTrack == null) {
            setSubtitleTrack(preferredSubtitleTrack)
        }
    }

    override fun setMediaStream(stream: MediaStream) {
        mediaStream = stream
        isReplayOrVod = stream.type == MediaStream.StreamType.REPLAY || stream.type == MediaStream.StreamType.VOD
    }

    override fun setSubtitleTrack(track: MultiLingualTrack?) {
        subtitleTrack = track?.copy(
            groupIndex = null,
            index = -1,
        )
    }

    override fun setAudioTrack(track: MultiLingualTrack) {
        audioTrack = track.copy(
            groupIndex = null,
            index = -1,
        )
    }
}
