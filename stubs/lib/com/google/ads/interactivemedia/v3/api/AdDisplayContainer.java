// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// the views over the ads that are not part of them (player controls).
package com.google.ads.interactivemedia.v3.api;

public interface AdDisplayContainer {
    void registerFriendlyObstruction(FriendlyObstruction friendlyObstruction);
}
