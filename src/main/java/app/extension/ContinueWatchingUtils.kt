/*
 * Tells whether a spot's feature is continue-watching, ignoring case.
 */
package app.extension

import com.dalrera.android.tv.gen8.model.Spot

object ContinueWatchingUtils {
    fun Spot.isContinueWatching(): Boolean = this.feature.equals("continue-watching", ignoreCase = true)
}
