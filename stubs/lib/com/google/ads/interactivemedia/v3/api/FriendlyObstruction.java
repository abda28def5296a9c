// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// a view over the ads, with why it is there.
package com.google.ads.interactivemedia.v3.api;

import android.view.View;

public interface FriendlyObstruction {
    View getView();

    FriendlyObstructionPurpose getPurpose();

    String getDetailedReason();
}
