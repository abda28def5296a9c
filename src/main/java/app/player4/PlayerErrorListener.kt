package app.player4

import com.dalrera.android.tv.v2.model.MediaPlayerError

// Error callback for your player
interface PlayerErrorListener {

    // player error callback
    fun onPlayerError(mediaPlayerError: MediaPlayerError, exception : Exception) {}

    // reload requested callback
    fun onReloadRequested(reloadCounter: Int, error : Int?) {}

    // media error callback
    fun onMediaError(mediaPlayerError: MediaPlayerError) {}
}
