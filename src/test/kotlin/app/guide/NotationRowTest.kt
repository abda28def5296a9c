/*
 * Builds a NotationAdapter for a provider and rating, creates and binds one view holder per item,
 * and collects the drawable resource each ImageView was given. The test then compares these icon
 * sequences for ratings that round up, down and to the top of the scale.
 */
package app.guide

import android.app.Application
import android.widget.FrameLayout
import android.widget.ImageView
import app.base.Drawables
import app.browse.NotationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A programme's press and spectator ratings on its detail (FipStarsNotationView): one icon per
 * step of the source's scale, the rating rounded to the nearest half step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotationRowTest {

    /**
     * A new view holder is created for each index and bound at once. Item views are never reused,
     * so each icon reflects only its own bind.
     */
    private fun icons(provider: NotationProvider, rating: Float): List<Int> {
        val adapter = NotationAdapter(provider, rating)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        return (0 until adapter.itemCount).map { index ->
            val holder = adapter.onCreateViewHolder(parent, 0)
            adapter.onBindViewHolder(holder, index)
            // The resource id each drawable was created from identifies which of the three icons
            // was bound.
            shadowOf((holder.itemView as ImageView).drawable).createdFromResId
        }
    }

    @Test
    fun aRatingIsShownToTheNearestHalfStep() {
        // A step is drawn full, half or empty.
        val full = Drawables.ic_allocine_large_blue_background
        val half = Drawables.ic_allocine_large_grey_star_background
        val none = Drawables.ic_grey_star_background

        // 3.3 rounds to 3.5, 3.2 to 3.0, 4.8 to 5.
        assertEquals(listOf(full, full, full, half, none), icons(NotationProvider.AlloCine, 3.3f))
        // With five icons, a rating rounded to 3.0 fills exactly three and leaves no half icon.
        assertEquals(listOf(full, full, full, none, none), icons(NotationProvider.AlloCine, 3.2f))
        // A rating rounded to 5.0 fills every icon.
        assertEquals(listOf(full, full, full, full, full), icons(NotationProvider.AlloCine, 4.8f))
    }
}
