// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// the position of the ad playing.
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    public long getCurrentTimeMs() {
        return currentTimeMs;
    }

    public long getDurationMs() {
        return durationMs;
    }
}
