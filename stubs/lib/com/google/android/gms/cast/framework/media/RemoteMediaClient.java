// Stand-in for com.google.android.gms.cast.framework.media.RemoteMediaClient (play-services-cast-framework,
// not served by Maven Central): the media of the receiver of a Cast session. It holds the media loaded
// and its player state and position; load, play, pause and stop change them and tell the callbacks.
// Nothing goes on the network.
package com.google.android.gms.cast.framework.media;

import android.os.SystemClock;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;

    /** The result of a media command. */
    public interface MediaChannelResult extends Result {}

    /** Told of every change of the media status. */
    public abstract static class Callback {
        public void onStatusUpdated() {}

        public void onMetadataUpdated() {}
    }

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = PLAYER_STATE_IDLE;
    private long position;
    private long playingSince;

    public RemoteMediaClient() {}

    public void registerCallback(Callback callback) { if (callback != null) callbacks.add(callback); }

    public void unregisterCallback(Callback callback) { callbacks.remove(callback); }

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        if (request == null || request.getMediaInfo() == null) return result(CommonStatusCodes.DEVELOPER_ERROR);
        mediaInfo = request.getMediaInfo();
        // The new media starts from its own position.
        playerState = PLAYER_STATE_IDLE;
        position = Math.max(0, request.getCurrentTime());
        setState(Boolean.TRUE.equals(request.getAutoplay()) ? PLAYER_STATE_PLAYING : PLAYER_STATE_PAUSED);
        for (Callback c : callbacks) c.onMetadataUpdated();
        return result(CommonStatusCodes.SUCCESS);
    }

    public PendingResult<MediaChannelResult> play() {
        if (mediaInfo == null) return result(CommonStatusCodes.ERROR);
        setState(PLAYER_STATE_PLAYING);
        return result(CommonStatusCodes.SUCCESS);
    }

    public PendingResult<MediaChannelResult> pause() {
        if (mediaInfo == null) return result(CommonStatusCodes.ERROR);
        setState(PLAYER_STATE_PAUSED);
        return result(CommonStatusCodes.SUCCESS);
    }

    /** Plays when paused, pauses when playing. */
    public PendingResult<MediaChannelResult> togglePlayback() {
        return isPlaying() ? pause() : play();
    }

    public PendingResult<MediaChannelResult> stop() {
        if (mediaInfo == null) return result(CommonStatusCodes.ERROR);
        mediaInfo = null;
        position = 0;
        setState(PLAYER_STATE_IDLE);
        return result(CommonStatusCodes.SUCCESS);
    }

    public MediaInfo getMediaInfo() { return mediaInfo; }

    public boolean hasMediaSession() { return mediaInfo != null; }

    public int getPlayerState() { return playerState; }

    public boolean isPlaying() { return playerState == PLAYER_STATE_PLAYING; }

    public boolean isPaused() { return playerState == PLAYER_STATE_PAUSED; }

    public boolean isBuffering() { return playerState == PLAYER_STATE_BUFFERING; }

    public boolean isLiveStream() { return mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE; }

    /** The position in ms: where the media started or paused, plus the time played since. */
    public long getApproximateStreamPosition() {
        return playerState == PLAYER_STATE_PLAYING ? position + SystemClock.elapsedRealtime() - playingSince : position;
    }

    private void setState(int state) {
        if (playerState == PLAYER_STATE_PLAYING) position = getApproximateStreamPosition();
        if (state == PLAYER_STATE_PLAYING) playingSince = SystemClock.elapsedRealtime();
        playerState = state;
        for (Callback c : callbacks) c.onStatusUpdated();
    }

    private static PendingResult<MediaChannelResult> result(int statusCode) {
        Status status = new Status(statusCode);
        MediaChannelResult r = () -> status;
        return PendingResults.immediatePendingResult(r);
    }
}
