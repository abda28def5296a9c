/*
 * Gives the ad SDK a FrameLayout to host ads, plus the views it should treat as overlays. Callers
 * may set overlay infos at any time, and each getAdOverlayInfos call rebuilds its list from
 * whatever was set last.
 */
package com.welvelia.android.exoplayer.v2.vast

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import com.google.common.collect.ImmutableList
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class OverlayAdViewProvider(context: Context): AdViewProvider {

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(OverlayAdViewProvider::class.java)
    }

    /**
     * Created on first access and reused afterwards, so every call returns the same view.
     */
    private val container: Lazy<FrameLayout> = lazy { createContainer(context) }

    //The overlay infos
    private var overlayInfos :List<AdOverlayInfo>? = null

    private fun createContainer(context: Context): FrameLayout {
        val container = FrameLayout(context)
        return container
    }

    fun getContainer(): FrameLayout {
        return container.value
    }

    fun setOverlayInfos(overlayInfos: List<AdOverlayInfo>?) {
        this.overlayInfos = overlayInfos
    }

    override fun getAdOverlayInfos(): List<AdOverlayInfo> {
        val result = ImmutableList.builder<AdOverlayInfo>()
        // Null infos yield an empty list, and only each info's view is kept.
        val overlayViews = overlayInfos?.map{ it.view }?.toTypedArray() ?: emptyArray()
        for(overlayView in overlayViews) {
            // Each view is registered as controls, whatever purpose its original info had.
            result.add(AdOverlayInfo.Builder(overlayView, AdOverlayInfo.PURPOSE_CONTROLS).build())
        }
        return result.build()
    }

    override fun getAdViewGroup(): ViewGroup {
        return getContainer()
    }
}
