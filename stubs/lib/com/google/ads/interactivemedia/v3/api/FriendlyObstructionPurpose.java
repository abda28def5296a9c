// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// why a view covers the ads.
package com.google.ads.interactivemedia.v3.api;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
