package app.more

import app.base.BaseApplication
import app.base.ResourceIds
import app.start.Screens
import com.welvelia.android.gen8.core.Gen8MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.time.Duration

/** The more tab lists its entries (favourites, purchases, radios...). */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MoreTabTest {

    @Test
    fun moreTabListsItsEntries() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        runBlocking { app.sessionManager.lineSelectionManager.fetchProfileData("alice@example.test", "Alice2024") }
        val main = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()
        Screens.settle(Duration.ofSeconds(3))

        // The bottom bar's "More" item opens the tab.
        Screens.click(main, app.getString(com.welvelia.android.gen8.sfr.R.string.nav_more))
        Screens.settle(Duration.ofSeconds(3))

        val texts = Screens.texts(main)
        // The contents entries are picture cards: their titles are the pictures' descriptions.
        val entries = listOf(ResourceIds.settings_favorites, ResourceIds.settings_purchases).map { "[${app.getString(it)}]" }
        assertTrue(texts.toString(), texts.containsAll(entries))
    }
}
