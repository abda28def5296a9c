package app.favorites

import android.content.Intent
import android.view.View
import android.widget.ImageView
import app.base.Drawables
import app.base.ResourceIdsGroupW
import app.content.Universe
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.core.app.fip.FipActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Add and remove a favourite: the follow button of a content's detail screen (FipActivity) adds the
 * content to the signed-in profile's favourites on the catalogue stand-in, and a second tap takes
 * it out (the detail opened again shows it unfollowed).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FavouriteToggleTest {

    @Test
    fun theFollowButtonAddsThenRemovesTheFavourite() {
        // Signed in on her land line (profile-alice).
        val app = AppServicesTestEnv.signInOnLandLine()
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.buildContentIdArguments("Product::1001", Universe.PROVIDER))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        until(15) { activity.findViewById<View>(ResourceIdsGroupW.followImageView)?.isShown == true }
        Screens.settle(Duration.ofSeconds(3))
        val follow = activity.findViewById<View>(ResourceIdsGroupW.followImageView)!!
        val customers = StandInApplication.backends.customers
        fun favourite() = customers.favorites("profile-alice").any { it.get("productId").asString == "Product::1001" }

        follow.performClick()
        until(10) { favourite() }
        assertTrue(StandInApplication.backends.server.calls.toString(), favourite())

        follow.performClick()
        until(10) { !favourite() }
        assertTrue(StandInApplication.backends.server.calls.toString(), !favourite())
        Screens.settle(Duration.ofMillis(500))

        // The detail opened again shows the content as not followed.
        val again = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()
        until(15) { again.findViewById<View>(ResourceIdsGroupW.followImageView)?.isShown == true }
        Screens.settle(Duration.ofSeconds(1))
        val icon = again.findViewById<ImageView>(ResourceIdsGroupW.followImageView)!!
        assertEquals(Drawables.followOff, Shadows.shadowOf(icon.drawable).createdFromResId)
    }

    private fun until(seconds: Long, done: () -> Boolean) {
        val end = System.nanoTime() + Duration.ofSeconds(seconds).toNanos()
        while (System.nanoTime() < end && !done()) Screens.settle(Duration.ofMillis(300))
    }
}
