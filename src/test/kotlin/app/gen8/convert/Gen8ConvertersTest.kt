package app.gen8.convert

import app.content.LayoutType
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The home and store rails are laid out from the back end's names, and deep links find stores by
 * the slug of their name.
 */
class Gen8ConvertersTest {

    @Test
    fun spotLayoutNamesAreMatchedExactlyAndUnknownOnesFallBack() {
        assertEquals(LayoutType.RAIL_16_9, Gen8Converters.toSpotLayout("rail_16_9"))
        assertEquals(LayoutType.HIGHLIGHT_BANNER, Gen8Converters.toSpotLayout("highlightBanner"))
        assertEquals(LayoutType.LIVE, Gen8Converters.toSpotLayout("smallRailLive"))
        // Names are case-sensitive, and a missing layout is treated as unknown.
        assertEquals(LayoutType.UNKNOWN, Gen8Converters.toSpotLayout("Rail_16_9"))
        assertEquals(LayoutType.UNKNOWN, Gen8Converters.toSpotLayout(null))
    }

    @Test
    fun storeSlugDropsAccentsAndPunctuationAndJoinsWordsWithDashes() {
        assertEquals("creme-brulee", Gen8Converters.toSlug("Crème Brûlée!"))
        assertEquals("cine-series-4k", Gen8Converters.toSlug("  Ciné & Séries 4K "))
        assertEquals("", Gen8Converters.toSlug("!!"))
    }
}
