// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// one linear ad of a VAST response.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();

    String getCreativeAdId();

    int getVastMediaWidth();

    int getVastMediaHeight();

    AdPodInfo getAdPodInfo();

    /** The ad's duration, in seconds. */
    double getDuration();
}
