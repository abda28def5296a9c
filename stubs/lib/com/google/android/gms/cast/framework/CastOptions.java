// Stand-in for com.google.android.gms.cast.framework.CastOptions (play-services-cast-framework, not
// served by Maven Central): the receiver application to start and the media options.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/**
 * Filled only through Builder, whose build returns the one instance it set; the flag for stopping
 * the receiver when a session ends starts false.
 */
public class CastOptions {
    private String receiverApplicationId = "";
    private boolean stopReceiverApplicationWhenEndingSession;
    private CastMediaOptions castMediaOptions;

    CastOptions() {}

    public String getReceiverApplicationId() { return receiverApplicationId; }

    public boolean getStopReceiverApplicationWhenEndingSession() { return stopReceiverApplicationWhenEndingSession; }

    public CastMediaOptions getCastMediaOptions() { return castMediaOptions; }

    public static class Builder {
        private final CastOptions options = new CastOptions();

        public Builder setReceiverApplicationId(String id) { options.receiverApplicationId = id; return this; }

        public Builder setStopReceiverApplicationWhenEndingSession(boolean stop) {
            options.stopReceiverApplicationWhenEndingSession = stop;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions mediaOptions) { options.castMediaOptions = mediaOptions; return this; }

        public CastOptions build() { return options; }
    }
}
