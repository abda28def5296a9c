package app.image

import com.dalrera.android.tv.gen8.model.Image
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * Catalogue tiles, detail pages and the cast screen pick their artwork from a content's images
 * through findImage: by kind, by whether the title is drawn in, then by fallback kinds.
 */
class ImageSelectorTest {

    private val landscapeTitled = Image("https://img/l-titled", "16/9", withTitle = true)
    private val landscapePlain = Image("https://img/l-plain", "16/9", withTitle = false)
    private val portrait = Image("https://img/p", "2/3")
    private val logo = Image("https://img/logo", "1/1")
    private val unknown = Image("https://img/x", "4/3")

    @Test
    fun theTitleWishPicksAmongImagesOfTheRequestedKind() {
        val images = listOf(landscapeTitled, landscapePlain)
        assertEquals(landscapePlain, images.findImage(ImageType.LANDSCAPE, withTitle = false, fallbackFormats = emptyList()))
        assertEquals(landscapeTitled, images.findImage(ImageType.LANDSCAPE, withTitle = true, fallbackFormats = emptyList()))
        // With no wish, the first image of the kind wins.
        assertEquals(landscapeTitled, images.findImage(ImageType.LANDSCAPE, withTitle = null, fallbackFormats = emptyList()))
        // When no image of the kind has the wished title, the kind alone decides.
        assertEquals(landscapePlain, listOf(unknown, landscapePlain).findImage(ImageType.LANDSCAPE, withTitle = true, fallbackFormats = emptyList()))
    }

    @Test
    fun missingKindsFallBackInTheGivenOrderAndUnknownFormatsAreNeverPicked() {
        val images = listOf(unknown, logo, portrait)
        assertEquals(portrait, images.findImage(ImageType.LANDSCAPE, withTitle = null, fallbackFormats = listOf(ImageType.PORTRAIT, ImageType.LOGO)))
        assertEquals(logo, images.findImage(ImageType.LANDSCAPE, withTitle = null, fallbackFormats = listOf(ImageType.LOGO, ImageType.PORTRAIT)))
        assertNull(listOf(unknown).findImage(ImageType.LANDSCAPE, withTitle = null, fallbackFormats = ImageType.entries))
    }
}
