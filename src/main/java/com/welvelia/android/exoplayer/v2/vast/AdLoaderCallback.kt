package com.welvelia.android.exoplayer.v2.vast

import androidx.media3.exoplayer.ima.ImaAdsLoader
import app.config2.ReportListener

interface AdLoaderCallback {

    /**
     * Receives the result of every ad request and any timeout events.
     */
    val tracker: ReportListener

    val adTagUrl: String

    /** Whether the user consents to tracking: only then do the ad requests carry the user's ids. */
    suspend fun hasConsent(): Any

    /** The user's identifier sent with the ad requests ("anonymous" when there is none). */
    suspend fun getLineName(): Any?

    /** The operator of the user's line, first part of the ad requests' csid. */
    suspend fun getLineStatus(): Any?

    /** The sequence number of the ad requests. */
    suspend fun getActivityCount(): Any

    /** The extra parameters appended to the ad requests, with their leading "&". */
    suspend fun fetchCustomData(): Any? {
        // Default null lets implementers skip this override.
        return null
    }

    /**
     * Resolve the duration of an ad [url].
     *
     * @return null if the ad duration is unknown, or the ad's duration.
     */
    fun resolveDuration(url: String): Long? = null

    /**
     * The time allowed to the ad calls of [storeId] (and to its ad break latency), or null when the
     * store has none.
     */
    fun getStoreAccountId(storeId: String): Long?

    /**
     * Define here some additional tuning of the IMA ads loader builder.
     */
    fun configureBuilder(builder: ImaAdsLoader.Builder) {}
}
