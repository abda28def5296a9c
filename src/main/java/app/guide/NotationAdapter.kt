/*
 * Shows a rating as a row of icons, one per point of the provider's maxRating. Each position
 * compares the ratio, rounded to the nearest half, with its index. From that it picks the
 * provider's main or alternate icon, or a generic grey star.
 */
package app.guide

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import app.base.Drawables
import app.browse.NotationProvider
import app.ui.binding.NotationItemBinding
import kotlin.math.roundToInt

class NotationAdapter(private val notationType: NotationProvider, private val ratio: Float) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(NotationAdapter::class.java)
    }

    /**
     * The when is exhaustive over NotationProvider, so a new provider needs a branch here and in
     * getIconAltRes.
     */
    @DrawableRes
    private fun getIconRes(notationType: NotationProvider): Int {
        return when (notationType) {
            NotationProvider.AlloCine -> Drawables.ic_allocine_large_blue_background
            NotationProvider.Telecable -> Drawables.ic_telecable_starsratings_cablerecaps_large_blue
        }
    }

    @DrawableRes
    private fun getIconAltRes(notationType: NotationProvider): Int {
        return when (notationType) {
            NotationProvider.AlloCine -> Drawables.ic_allocine_large_grey_star_background
            NotationProvider.Telecable -> Drawables.ic_telecable_starsratings_cablerecaps_large_grey
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotationViewHolder {
        val binding =
            NotationItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return NotationViewHolder(binding)
    }

    override fun getItemCount(): Int {
        // Indices run from 0 to maxRating - 1, and a ratio above maxRating shows every item with
        // the main icon.
        return notationType.maxRating()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates NotationViewHolder.
        bindNotation(holder as NotationViewHolder, position)
    }

    /**
     * Ratio 3.3 doubles to 6.6, rounds to 7 and becomes 3.5. Index 2 then gives diff 1.5 and the
     * main icon, index 3 gives 0.5 and the alternate icon, and index 4 gives -0.5 and the grey
     * star.
     */
    fun bindNotation(holder: NotationViewHolder, index: Int) {
        // Rounds the ratio to the nearest half
        val computedRatio = (ratio * 2f).roundToInt() / 2f
        val diff = computedRatio - index
        val icon = when {
            diff >= 1f -> getIconRes(notationType)
            diff >= 0.5f -> getIconAltRes(notationType)
            else -> Drawables.ic_grey_star_background
        }

        holder.setIcon(icon)
    }

}
