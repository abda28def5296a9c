package app.track.language

/** The audio and subtitle tracks of the stream playing, and the user's choice among them. */
interface TrackController {
    fun getAudioTracks(): List<MultiLingualTrack>
    fun getSelectedAudioTrack(): MultiLingualTrack?
    fun selectAudioTrack(track: MultiLingualTrack?)
    fun getSubtitleTracks(): List<MultiLingualTrack>
    fun getSelectedSubtitle(): MultiLingualTrack?
    fun setSubtitleTrack(track: MultiLingualTrack?)
    /** Drops every track override, so the player chooses on its own again. */
    fun clearOverrides2()
}
