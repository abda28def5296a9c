// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// where an ad stands in its ad break (pod).
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
    /** 1 for the first ad of the break. */
    int getAdPosition();

    int getTotalAds();

    /** 0 for a pre-roll, then 1, 2...; -1 for a post-roll. */
    int getPodIndex();

    /** The break's time in the content, in seconds (-1 for a post-roll). */
    double getTimeOffset();

    /** The sum of the break's ad durations, in seconds. */
    double getMaxDuration();
}
