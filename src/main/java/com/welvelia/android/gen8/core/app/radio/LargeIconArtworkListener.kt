package com.welvelia.android.gen8.core.app.radio

import android.graphics.Bitmap
import f9.a
import h9.q_2
import radiocore.RadioPlaybackItem
import x9.h_2
import y9.i_2

/**
 * Stores the loaded bitmap as the radio's large icon and reposts the notification.
 */
class LargeIconArtworkListener(
    private val radio: RadioPlaybackItem,
    private val service: RadioService
) : h_2<Bitmap> {

    override fun f(e: q_2?, model: Any?, target: i_2<Bitmap>?, isFirstResource: Boolean): Boolean = false

    override fun c(resource: Bitmap?, model: Any?, target: i_2<Bitmap>?, dataSource: a?, isFirstResource: Boolean): Boolean {
        if (resource != null) {
            radio.setLargeIconArtwork(resource)
            // Reposting makes the new icon show at once. A null bitmap causes no refresh.
            service.refreshNotification()
        }
        return false
    }
}
