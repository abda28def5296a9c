/*
 * Receives each AdsLoader as it is added or removed.
 */
package com.welvelia.android.exoplayer.v2.vast;

import androidx.media3.exoplayer.source.ads.AdsLoader;

public interface AdsLoaderListener {
    void onAdsLoaderAdded(AdsLoader adsLoader);

    void onAdsLoaderRemoved(AdsLoader adsLoader);
}
