/*
 * Turns IMA ad player callbacks into a LiveData stream of PlaybackState. Play and resume both map
 * to PLAYING, pause to PAUSED, buffering to BUFFERING and end to NONE. Volume, progress, load,
 * error and content-complete events leave the state as it was.
 */
package com.welvelia.android.exoplayer.v2.vast

import androidx.lifecycle.MutableLiveData
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate

class AdStateCallback : VideoAdPlayer.VideoAdPlayerCallback {
    companion object {
        private val LOG: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(AdStateCallback::class.java)
    }

    /**
     * Set with postValue, so callbacks may come from any thread. Observers get the latest value on
     * the main thread, and posts made in quick succession may merge into the last one. It holds no
     * value until the first state callback.
     */
    val state = MutableLiveData<PlaybackState>()

    override fun onVolumeChanged(adMediaInfo: AdMediaInfo, percentage: Int) {
        // Do nothing.
    }

    override fun onPlay(adMediaInfo: AdMediaInfo) {
        state.postValue(PlaybackState.PLAYING)
    }

    override fun onPause(adMediaInfo: AdMediaInfo) {
        state.postValue(PlaybackState.PAUSED)
    }

    override fun onBuffering(adMediaInfo: AdMediaInfo) {
        state.postValue(PlaybackState.BUFFERING)
    }

    override fun onResume(adMediaInfo: AdMediaInfo) {
        state.postValue(PlaybackState.PLAYING)
    }

    override fun onError(adMediaInfo: AdMediaInfo) {
        // Do nothing.
    }

    override fun onEnded(adMediaInfo: AdMediaInfo) {
        state.postValue(PlaybackState.NONE)
    }

    override fun onAdProgress(adMediaInfo: AdMediaInfo, videoProgressUpdate: VideoProgressUpdate) {
        // Do nothing.
    }

    override fun onLoaded(adMediaInfo: AdMediaInfo) {
        // Do nothing.
    }

    override fun onContentComplete() {
        // Do nothing.
    }
}
