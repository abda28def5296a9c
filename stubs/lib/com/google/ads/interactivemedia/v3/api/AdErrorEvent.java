// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// an error of the ads (request, response or ad media).
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
    AdError getError();

    interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
