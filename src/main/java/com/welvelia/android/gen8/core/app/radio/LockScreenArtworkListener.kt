package com.welvelia.android.gen8.core.app.radio

import android.graphics.Bitmap
import f9.a
import h9.q_2
import radiocore.RadioPlaybackItem
import x9.h_2
import y9.i_2

/**
 * Stores each loaded bitmap on the radio as its lock-screen artwork.
 */
class LockScreenArtworkListener(
    private val radio: RadioPlaybackItem
) : h_2<Bitmap> {

    override fun f(e: q_2?, model: Any?, target: i_2<Bitmap>?, isFirstResource: Boolean): Boolean = false

    override fun c(resource: Bitmap?, model: Any?, target: i_2<Bitmap>?, dataSource: a?, isFirstResource: Boolean): Boolean {
        // A null bitmap is ignored, so any earlier artwork stays. Returning false leaves the
        // result to normal handling.
        if (resource != null) {
            radio.setLockScreenArtwork(resource)
        }
        return false
    }
}
