/*
 * Adapts an ImaAdsLoader to the AdsLoader interface by forwarding each interface call, with the
 * same arguments, to the wrapped loader. It also exposes the loader's ad display container and
 * lets callers skip an ad. The wrapper holds no state besides the loader, so every call, and any
 * order the calls must follow, is the wrapped loader's own.
 */
package com.welvelia.android.exoplayer.v2.vast

import androidx.media3.common.AdViewProvider
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.exoplayer.source.ads.AdsMediaSource
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException

class ImaAdsLoaderWrapper(private val imaAdsLoader: ImaAdsLoader): AdsLoader {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ImaAdsLoaderWrapper::class.java)
    }

    /**
     * Nullable because the loader may not yet have a container to return.
     */
    fun getAdDisplayContainer(): AdDisplayContainer? {
        return imaAdsLoader.adDisplayContainer
    }

    /**
     * Available only through this class, since AdsLoader has no skip operation.
     */
    fun skipAd() {
        imaAdsLoader.skipAd()
    }
    override fun setPlayer(player: Player?) {
        imaAdsLoader.setPlayer(player)
    }

    override fun handlePrepareComplete(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int) {
        imaAdsLoader.handlePrepareComplete(adsMediaSource, adGroupIndex, adIndexInAdGroup)
    }

    override fun handlePrepareError(adsMediaSource: AdsMediaSource, adGroupIndex: Int, adIndexInAdGroup: Int, exception: IOException) {
        imaAdsLoader.handlePrepareError(adsMediaSource, adGroupIndex, adIndexInAdGroup, exception)
    }

    override fun release() {
        imaAdsLoader.release()
    }

    /**
     * The spread operator passes the received array on as separate vararg values rather than as
     * one element.
     */
    override fun setSupportedContentTypes(vararg contentTypes: Int) {
        imaAdsLoader.setSupportedContentTypes(*contentTypes)
    }

    override fun start(adsMediaSource: AdsMediaSource, dataSpec: DataSpec, adsId: Any, adViewProvider: AdViewProvider, eventListener: AdsLoader.EventListener) {
        imaAdsLoader.start(adsMediaSource, dataSpec, adsId, adViewProvider, eventListener)
    }

    override fun stop(adsMediaSource: AdsMediaSource, eventListener: AdsLoader.EventListener) {
        imaAdsLoader.stop(adsMediaSource, eventListener)
    }
}
