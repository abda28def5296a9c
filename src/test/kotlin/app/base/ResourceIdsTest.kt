/*
 * Checks that ThemeResources.themeStyle is a fixed resource id and that it resolves to the app's
 * name.
 */
package app.base

import app.playback2.ThemeResources
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {

    @Test
    fun numericHolderReadsTheAppsString() {
        val context = RuntimeEnvironment.getApplication()
        // The player options read this pinned string as the app's name.
        assertEquals(2132019320, ThemeResources.themeStyle)
        // If resource ids were reassigned, the pinned number would resolve to some other string,
        // and this comparison would fail.
        assertEquals(context.getString(R.string.app_name), context.getString(ThemeResources.themeStyle))
    }
}
