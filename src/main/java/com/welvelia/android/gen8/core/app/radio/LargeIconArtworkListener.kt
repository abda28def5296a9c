/*
 * Takes the bitmap a Glide request delivers, stores it on the playback item as its large-icon
 * artwork and has the service rebuild the notification with it, leaving load failures to Glide.
 */
package com.welvelia.android.gen8.core.app.radio

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import radiocore.RadioPlaybackItem

class LargeIconArtworkListener(
    private val radio: RadioPlaybackItem,
    private val service: RadioService
) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean = false

    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        if (resource != null) {
            radio.setLargeIconArtwork(resource)
            service.refreshNotification()
        }
        // Returning false lets Glide still hand the bitmap to the request's target as usual.
        return false
    }
}
