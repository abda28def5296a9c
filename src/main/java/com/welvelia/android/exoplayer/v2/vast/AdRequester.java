package com.welvelia.android.exoplayer.v2.vast;

import ads.AdRequestConfig;
import androidx.lifecycle.LiveData;
import async.ResultCallback;

/**
 * Ad source: results go to the continuation, and observeAds exposes ads as LiveData.
 */
public interface AdRequester {
    LiveData observeAds();

    Object requestAds(String str, String str2, String str3, String str4, int i, AdRequestConfig adRequestConfig, int i2, ResultCallback continuation);
}
