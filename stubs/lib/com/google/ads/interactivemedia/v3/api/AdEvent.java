// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// an event of the ads that androidx.media3.exoplayer.ima.ImaAdsLoader (stand-in) plays.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {
    AdEventType getType();

    /** The ad the event is about, or null for an event of the whole break. */
    Ad getAd();

    /** Extra data of the event (e.g. "errorCode", "errorMessage"), or null. */
    Map<String, String> getAdData();

    interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        STARTED,
        AD_PROGRESS,
        AD_BUFFERING,
        FIRST_QUARTILE,
        MIDPOINT,
        THIRD_QUARTILE,
        COMPLETED,
        CONTENT_RESUME_REQUESTED,
        CLICKED,
        AD_BREAK_FETCH_ERROR,
        LOG
    }
}
