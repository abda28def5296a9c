package com.welvelia.android.gen8.core.app.cast

import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.common.images.WebImage
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class CastImagePicker : ImagePicker() {
    /**
     * Picks the image according to the number of images supplied and, with three images,
     * according to the requested image type. Any other case is left to the default picker.
     */
    override fun onPickImage(mediaMetadata: MediaMetadata?, imageHints: ImageHints): WebImage? {
        mediaMetadata?.let {
            if (it.hasImages()) {
                val images = it.images
                when (images.size) {
                    // With exactly one image, it is used for every hint type.
                    1 -> return images[0]
                    // With two images, the second is always picked.
                    2 -> return images[1]
                    3 -> {
                        // Type 0 gets the first image and every other type, 4 included, gets the
                        // third. The second image is never picked here.
                        return when (imageHints.type) {
                            0 -> images[0]
                            4 -> images[2]
                            else -> images[2]
                        }
                    }
                }
            }
        }

        // Reached for null metadata, no images, or four or more images.
        return super.onPickImage(mediaMetadata, imageHints)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(CastImagePicker::class.java)
    }
}
