// Stand-in for com.google.android.gms.cast.MediaLoadRequestData (play-services-cast, not served by
// Maven Central): a media to load, where to start it (ms) and whether it plays at once.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private MediaInfo mediaInfo;
    private long currentTime;
    private boolean autoplay = true;

    MediaLoadRequestData() {}

    public MediaInfo getMediaInfo() { return mediaInfo; }

    public long getCurrentTime() { return currentTime; }

    public Boolean getAutoplay() { return autoplay; }

    public static class Builder {
        private final MediaLoadRequestData data = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) { data.mediaInfo = mediaInfo; return this; }

        public Builder setCurrentTime(long currentTime) { data.currentTime = currentTime; return this; }

        public Builder setAutoplay(Boolean autoplay) { data.autoplay = autoplay == null || autoplay; return this; }

        public MediaLoadRequestData build() { return data; }
    }
}
