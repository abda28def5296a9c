package app.player;

import java.util.List;

import app.track.language.MultiLingualTrack;

/**
 * The audio and subtitle tracks of the stream playing, as the settings screens read and change
 * them: the selected audio and subtitle tracks, and the lists to choose from (audio setting: the
 * audio tracks; audio description: the subtitle tracks).
 */
public class StreamStats {

    private final ExoTrackController trackController;

    public StreamStats(ExoTrackController trackController) {
        this.trackController = trackController;
    }

    public MultiLingualTrack getAudioTrack() {
        return trackController.getSelectedAudioTrack();
    }

    public void setAudioTrack(MultiLingualTrack track) {
        trackController.selectAudioTrack(track);
    }

    public MultiLingualTrack getSubtitleTrack() {
        return trackController.getSelectedSubtitle();
    }

    public void setSubtitleTrack(MultiLingualTrack track) {
        trackController.setSubtitleTrack(track);
    }

    public List<MultiLingualTrack> getAudioSetting() {
        return trackController.getAudioTracks();
    }

    public List<MultiLingualTrack> getAudioDescription() {
        return trackController.getSubtitleTracks();
    }
}
