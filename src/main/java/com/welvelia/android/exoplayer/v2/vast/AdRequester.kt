package com.welvelia.android.exoplayer.v2.vast

import ads.AdRequestConfig
import androidx.lifecycle.LiveData

/**
 * Ad source: requestAds gives the VAST URI of the ads for a content, and observeAds exposes the ad
 * playback state as LiveData.
 */
interface AdRequester {
    fun observeAds(): LiveData<*>

    suspend fun requestAds(appId: String?, adOfferId: String?, storeId: String?, adTagUrl: String?, vdur: Int, adRequestConfig: AdRequestConfig, offset: Int): String?
}
