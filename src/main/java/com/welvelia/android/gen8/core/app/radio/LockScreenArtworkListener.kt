/*
 * Takes the bitmap a Glide request delivers and stores it on the playback item as its lock-screen
 * artwork; unlike the large-icon listener it does not refresh the notification.
 */
package com.welvelia.android.gen8.core.app.radio

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import radiocore.RadioPlaybackItem

class LockScreenArtworkListener(
    private val radio: RadioPlaybackItem
) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean = false

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        if (resource != null) {
            radio.setLockScreenArtwork(resource)
        }
        // Returning false keeps Glide's normal delivery to the target.
        return false
    }
}
