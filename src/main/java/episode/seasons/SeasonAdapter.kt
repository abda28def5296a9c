package episode.seasons

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.ResourceIds
import app.extension.makeBold
import app.extension.resetBold
import app.ui.binding.ItemBinding
import com.dalrera.android.tv.gen8.model.Season
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * RecyclerView Adapter displaying the available [Season] list and maintaining the selected one.
 */
internal class SeasonAdapter(private val context: Context,
                             private var selectedSeason: Season?,
                             private var seasons: List<Season>,
                             private var listener: OnSeasonClickListener?) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {


    /**
     * Initialize the adapter
     */
    init {
        // When no season is passed in, the first one is selected so that one row is shown bold.
        // With an empty list the selection stays null.
        if (this.selectedSeason == null && this.seasons.isNotEmpty()) {
            // automatically select first season
            this.selectedSeason = this.seasons[0]
        }
    }

    /**
     * Create a new [SeasonViewHolder]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        return SeasonViewHolder(ItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    /**
     * Set the list of available seasons to display
     * @param seasons a [List] of [Season]s
     */
    fun setSeasons(seasons: List<Season>) {
        this.seasons = seasons
        // An existing selection is kept even if it is not in the new list. In that case no row is
        // bold.
        if (this.selectedSeason == null && this.seasons.isNotEmpty()) {
            // automatically select first season
            this.selectedSeason = this.seasons[0]
        }
        // All rows are rebound because the list and each row's bold state may both have changed.
        this.notifyDataSetChanged()
    }

    /**
     * Get the amount of [Season]s displayed
     */
    override fun getItemCount(): Int {
        return seasons.count()
    }

    /**
     * Bind a [SeasonViewHolder]
     */
    override fun onBindViewHolder(holder: SeasonViewHolder, @SuppressLint("RecyclerView") position: Int) {
        holder.bind(this.seasons[position])
    }

    /**
     * ViewHolder for a [Season] item
     */
    internal inner class SeasonViewHolder(private val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Bind current [Season] to the ViewHolder
         */
        fun bind(season: Season) {
            // String formatting
            val formattedSeason = String.format(
                binding.root.resources.getString(ResourceIds.seasonNumberFormat),
                season.sequence.toString()
            )
            // Set text
            binding.guideToolbarDrawerItemTitle.text = formattedSeason
            // Seasons are compared with ==, so the bold row depends on how Season defines
            // equality.
            if (season == selectedSeason) {
                binding.guideToolbarDrawerItemTitle.makeBold()
            } else {
                binding.guideToolbarDrawerItemTitle.resetBold()
            }
            // Holders are reused, so each bind replaces the click listener with one bound to the
            // current season.
            itemView.setOnClickListener {
                onItemClick(season, it)
            }
        }

        private fun onItemClick(season: Season, view: View) {
            // The adapter's own selectedSeason is not changed on click. The bold row changes only
            // when a new adapter is built with the new selection.
            listener?.onSeasonClick(season)
        }
    }

    /**
     * Listener for [Season] click events
     */
    interface OnSeasonClickListener {
        /**
         * Notification that [Season] has been clicked
         * @param season the clicked [Season]
         */
        fun onSeasonClick(season: Season)
    }

    internal companion object {

        private val LOG: Logger = LoggerFactory.getLogger(SeasonAdapter::class.java)
    }
}
