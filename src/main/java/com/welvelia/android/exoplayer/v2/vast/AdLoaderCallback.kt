package com.welvelia.android.exoplayer.v2.vast

import androidx.media3.exoplayer.ima.ImaAdsLoader
import app.config2.ReportListener

interface AdLoaderCallback {

    /**
     * Receives the result of every ad request and any timeout events.
     */
    val tracker: ReportListener

    val adTagUrl: String

    suspend fun fetchLoaderData(): AdsLoaderData?

    suspend fun fetchAdRequestData(): AdRequestData?

    suspend fun fetchAdTagParams(): AdTagParams?

    suspend fun fetchSessionData(): SessionData?

    suspend fun fetchCustomData(): CustomData? {
        // Default null lets implementers skip this override.
        return null
    }

    /**
     * Resolve the duration of an ad [url].
     *
     * @return null if the ad duration is unknown, or the ad's duration.
     */
    fun resolveDuration(url: String): Long?

    /**
     * Define here some additional tuning of the IMA ads loader builder.
     */
    fun configureBuilder(builder: ImaAdsLoader.Builder) {}
}
