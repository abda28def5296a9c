/*
 * Builds movie metadata holding web images in a set order, asks CastImagePicker for an image for
 * each ImageHints type, and compares the last path segment of the picked URL. The tests cover
 * metadata with three images, with fewer, with none, and missing metadata.
 */
package app.cast

import android.app.Application
import android.net.Uri
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.common.images.WebImage
import com.welvelia.android.gen8.core.app.cast.CastImagePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The image the Cast screens show for a media (CastImagePicker), from the images the app puts in
 * its metadata: a programme's picture, the channel's logo, the tall picture.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CastImagePickerTest {

    private val picker = CastImagePicker()

    /**
     * Images are added in argument order, so the first name is index 0 of the metadata's image
     * list.
     */
    private fun metadata(vararg names: String) = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
        names.forEach { addImage(WebImage(Uri.parse("http://127.0.0.1/$it.png"))) }
    }

    /**
     * The hints pass zero width and height, so only the type steers the choice. The result is null
     * when the picker returns no image.
     */
    private fun pick(metadata: MediaMetadata?, type: Int) = picker.onPickImage(metadata, ImageHints(type, 0, 0))?.url?.lastPathSegment

    @Test
    fun threeImagesGiveTheSmallOneToTheNotificationAndTheTallOneToTheScreens() {
        val images = metadata("small", "logo", "tall")
        // With three images, the unknown type, which the notification uses, gets the first. Both
        // controller types get the third.
        assertEquals("small.png", pick(images, ImagePicker.IMAGE_TYPE_UNKNOWN))
        assertEquals("tall.png", pick(images, ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND))
        assertEquals("tall.png", pick(images, ImagePicker.IMAGE_TYPE_MINI_CONTROLLER_THUMBNAIL))
    }

    @Test
    fun fewerImagesGiveTheOnlyOneOrTheSecond() {
        // A single image is returned for any type. With two images, the unknown type gets the
        // second, index 1.
        assertEquals("logo.png", pick(metadata("logo"), ImagePicker.IMAGE_TYPE_EXPANDED_CONTROLLER_BACKGROUND))
        assertEquals("logo.png", pick(metadata("small", "logo"), ImagePicker.IMAGE_TYPE_UNKNOWN))
        // Empty metadata and missing metadata both give no image, not an error.
        assertNull(pick(metadata(), ImagePicker.IMAGE_TYPE_UNKNOWN))
        assertNull(pick(null, ImagePicker.IMAGE_TYPE_UNKNOWN))
    }
}
