package episode.seasons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.Dimens
import app.base.Drawables
import app.base.ResourceIds
import app.base.ViewIds
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setVisible
import app.guide.toolbar.Releasable
import app.ui.binding.EpisodeToolbarBinding
import com.dalrera.android.tv.gen8.model.Season
import com.google.android.material.materialswitch.MaterialSwitch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The view holder that is responsible for displaying the Episode toolbar
 */
internal class EpisodeToolbar(private val binding: EpisodeToolbarBinding,
                              private var listener: OnSeasonSelectedListener?) : RecyclerView.ViewHolder(binding.root),
    View.OnClickListener, SeasonAdapter.OnSeasonClickListener {

    /**
     * The [Season] that is currently being displayed
     */
    private var selectedSeason: Season? = null

    /**
     * The list of available [Season]s
     */
    private var seasons: List<Season> = emptyList()

    /**
     * Whether the elevation at the top of the toolbar was visible before the drawer was opened
     */
    private var elevationShown: Boolean = false

    /**
     * Initialize the view holder
     */
    init {
        // Initialize view state
        // Season toolbar item is invisible by default until at least one Season
        // is available
        binding.episodeToolbarSeason.setInvisible()

        // Setup listeners
        binding.episodeToolbarSeason.setOnClickListener(this)

        // Tapping the blur layer closes the drawer through onClick.
        binding.episodeToolbarDrawerBlur.setOnClickListener(this)

        // Setup blurred background
        binding.episodeToolbarDrawerBlur.background = ContextCompat
            .getDrawable(binding.root.context, Drawables.drawerBlurBackground)

        // Setup recycler
        binding.episodeToolbarDrawerRecycler.layoutManager =
            LinearLayoutManager(binding.root.context)

        binding.episodeToolbarDrawerRecycler.isNestedScrollingEnabled = true
    }

    /**
     * Enable or disable the switch controlling the display of episode synopsis
     * information
     */
    private fun setSwitchEnabled(isEnabled: Boolean) {
        // The switch is disabled while the drawer is open and enabled again in hideDrawer.
        binding.episodeToolbarShowSynopsis.isEnabled = isEnabled
    }

    /**
     * Get the synopsis on/off switch
     */
    val synopsisSwitch: MaterialSwitch
        get() = binding.episodeToolbarShowSynopsis

    // region Animations
    /**
     * Animate out the Blur background (alpha from 1.fl to 0.fl)
     */
    private fun animateBlurIn() {
        // Despite its name, this fades the blur out, from 1 to 0 over 150 ms. The view is then set
        // gone so that the transparent layer stops catching taps.
        binding.episodeToolbarDrawerBlur.alpha = 1.0f
        binding.episodeToolbarDrawerBlur.animate().alpha(0.0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Hide blur view
                    binding.episodeToolbarDrawerBlur.setGone()
                }
            }).setDuration(150)
    }

    /**
     * Open and setup the drawer's popup (size, animations, etc) before displaying
     * the Season list
     */
    private fun openDrawer() {
        // Retrieve if elevation is visible
        elevationShown = binding.episodeToolbarElevation.isVisible

        // Animate into the Season list
        // Set Season recycler width
        setDrawerWidth(Dimens.seasonDrawerWidth)
        // The earlier state is stored first, so hideDrawer hides the elevation only if the drawer
        // was what made it visible.
        if (!elevationShown) {
            binding.episodeToolbarElevation.setVisible()
        }
        animateDrawerIn()
        fadeInBlur()
    }

    /**
     * Animate in the Season recycler view
     */
    private fun animateDrawerIn() {
        binding.episodeToolbarDrawerRecycler.setVisible()
        // The drawer starts one height above its place. Height is the last laid-out value, so
        // before any layout it is 0 and the drawer appears without sliding.
        binding.episodeToolbarDrawerRecycler.translationY =
            -binding.episodeToolbarDrawerRecycler.height.toFloat()
        binding.episodeToolbarDrawerRecycler
            .animate()
            .translationY(0.0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Show elevation picture on the side of the recycler
                    binding.episodeToolbarDrawerRecyclerElevations.setVisible()
                }
            })
            .setDuration(250)
    }

    /**
     * Animate in the blur background from 0.0fl to 1.0fl alpha
     */
    private fun fadeInBlur() {
        // Initialized transparent, make visible now
        binding.episodeToolbarDrawerBlur.alpha = 0.0f
        // The listener is cleared below because the view's animator keeps its listener between
        // animations. Otherwise the fade-out's gone-on-end callback could hide the blur again.
        binding.episodeToolbarDrawerBlur.setVisible()

        // Animate from alpha 0.0 to 1.0, showing blur layer
        binding.episodeToolbarDrawerBlur
            .animate()
            .alpha(1.0f)
            .setListener(null)
            .setDuration(150)
    }

    /**
     * Resize the [EpisodeToolbar.binding.episodeToolbarDrawerRecycler] width to
     * given [dimenName]
     */
    private fun setDrawerWidth(@DimenRes dimenName: Int) {
        // A new width in layoutParams only takes effect on the next layout pass.
        binding.episodeToolbarDrawerRecycler.layoutParams.width = binding.root.context
            .resources.getDimensionPixelSize(dimenName)
    }

    /**
     * Show the drawer containing the list of available Seasons
     */
    private fun showSeasonDrawer() {
        // Open Season selection drawer, only if there's more than one Season
        if (this.seasons.size > 1) {
            // A new adapter is built on every open so that it bolds the current selection. It is
            // detached again once the close animation ends.
            binding.episodeToolbarDrawerRecycler.adapter =
                SeasonAdapter(binding.root.context, selectedSeason, seasons, this)
            openDrawer()

            // Disable show synopsis switch
            setSwitchEnabled(false)
        }
    }

    /**
     * Check if current drawer is visible (controlled by recycler visibility)
     */
    private fun isDrawerVisible(): Boolean {
        // The recycler is set visible when opening starts and gone only when the close animation
        // ends. During closing it therefore still counts as open, and a click calls hideDrawer
        // again.
        return binding.episodeToolbarDrawerRecycler.visibility == View.VISIBLE
    }
    // endregion

    // region Release
    /**
     * Safely release Drawer's RecyclerView [RecyclerView.Adapter]
     */
    private fun releaseAdapter() {
        // Release recycler adapter
        val adapter = binding.episodeToolbarDrawerRecycler.adapter
        // Only adapters implementing Releasable get release(). Any other adapter is just detached.
        if (adapter is Releasable) {
            adapter.release()
        }

        // Empty adapter
        binding.episodeToolbarDrawerRecycler.adapter = null
    }
    // endregion

    // region SeasonAdapter.OnSeasonClickListener
    /**
     * Close Season drawer and sets the user-selected Season
     */
    override fun onSeasonClick(season: Season) {
        // Update selected Season
        if (season != selectedSeason) {
            // The label and listener are updated only on a change. Picking the already selected
            // season just closes the drawer.
            selectedSeason = season

            // Season changed, set its value
            // Update Season label with selected season
            val formattedSeasonName = String.format(
                binding.root.resources.getString(ResourceIds.seasonNumberFormat),
                season.sequence.toString()
            )
            binding.episodeToolbarSeasonText.text = formattedSeasonName

            // Listen for selected Season change, to display its related Episodes
            listener?.onSeasonSelected(season)
        }

        // The drawer closes whether or not the season changed.
        hideDrawer()
    }
    // endregion

    // region View.OnClickListener
    /**
     * Handle click events
     * @param v to handle click from
     */
    override fun onClick(v: View) {
        // While the drawer is open, any click closes it, including another tap on the season
        // toggle.
        if (isDrawerVisible()) {
            // Currently open drawer
            hideDrawer()
        } else {
            // Open drawer
            when (v.id) {
                ViewIds.episodeToolbarSeason -> {
                    showSeasonDrawer()
                }
                else -> {
                    // A blur tap while the drawer is not visible, for example during a fade, still
                    // runs the close steps.
                    hideDrawer()
                }
            }
        }
    }
    // endregion

    // region API
    /**
     * Update the currently displayed list of [Season]s using given [seasons].
     * If only one [Season] is available, hide the Season drawer change toggle,
     * as no other [Season] is available, making this view redundant.
     * @param seasons to display in the Season Drawer
     */
    fun setSeasons(seasons: List<Season>) {
        // Show Season drawer change toggle
        binding.episodeToolbarSeason.setVisible()

        // Update internal list of Seasons
        this.seasons = seasons

        // Act on drop-down component
        if (seasons.count() > 1) {
            // Multiple Seasons, set enabled drop-down Season drawer
            binding.episodeToolbarSeason.setBackgroundResource(Drawables.seasonSelectorBackground)
            // With one season or none, the icon is hidden, and showSeasonDrawer refuses to open
            // for fewer than two seasons.
            binding.episodeToolbarSeasonIcon.setVisible()
        } else {
            // Only One Season, disable drop-down Season drawer
            binding.episodeToolbarSeason.background = null
            binding.episodeToolbarSeasonIcon.setGone()
        }

        // Update episode drawer recycler
        (binding.episodeToolbarDrawerRecycler.adapter as? SeasonAdapter)?.setSeasons(seasons)

        // Update Season label with selected season
        if (this.selectedSeason == null) {
            // The first season is picked only when nothing is selected yet. An existing selection
            // survives a new list. With an empty list the selection stays null and the label is
            // left unchanged.
            this.selectedSeason = this.seasons.firstOrNull()

            // Update Season label with default value
            this.selectedSeason?.let {
                val formattedSeasonName = String.format(
                    binding.root.resources.getString(ResourceIds.seasonNumberFormat),
                    it.sequence.toString()
                )
                binding.episodeToolbarSeasonText.text = formattedSeasonName
            }
        }
    }

    /**
     * Update currently selected [Season]
     */
    fun setSelectedSeason(season: Season) {
        // Unlike onSeasonClick, this neither notifies the listener nor updates an already open
        // drawer adapter.
        selectedSeason = season
        selectedSeason?.let {
            val formattedSeasonName = String.format(
                binding.root.resources.getString(ResourceIds.seasonNumberFormat),
                it.sequence.toString()
            )
            binding.episodeToolbarSeasonText.text = formattedSeasonName
        }
    }

    /**
     * Show or hide the elevation at the top of the Episode toolbar
     */
    fun setElevation(isVisible: Boolean) {
        if (isVisible) {
            binding.episodeToolbarElevation.setVisible()
        } else {
            binding.episodeToolbarElevation.setGone()
        }
    }

    /**
     * Hide Season selection drawer
     */
    private fun hideDrawer() {
        // Close drawer and blur
        animateDrawerOut()
        // This fades the blur out and sets it gone at the end.
        animateBlurIn()

        // Hide elevation, unless it was visible before the drawer was opened
        if (!elevationShown) {
            // elevationShown was captured in openDrawer, so an elevation visible before opening
            // stays visible.
            binding.episodeToolbarElevation.setGone()
        }

        // Enable show synopsis switch
        setSwitchEnabled(true)
    }

    /**
     * Animate out the Season recycler view
     */
    private fun animateDrawerOut() {
        // Hide elevation picture on the side of the recycler
        binding.episodeToolbarDrawerRecyclerElevations.setGone()

        // Move recycler out of screen
        binding.episodeToolbarDrawerRecycler
            .animate()
            .translationY(-binding.episodeToolbarDrawerRecycler.height.toFloat())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Hide recycler view
                    binding.episodeToolbarDrawerRecycler.setGone()
                    // The adapter is released only after the slide-out ends, so the rows stay
                    // drawn while they move away.
                    releaseAdapter()
                }
            })
            .setDuration(250)
    }
    // endregion

    /**
     * Listener interface for Season selection changes
     */
    interface OnSeasonSelectedListener {
        /**
         * Notification that Season selected changed
         * @param season the new [Season] selected
         */
        fun onSeasonSelected(season: Season)
    }

    internal companion object {

        private val LOG: Logger = LoggerFactory.getLogger(EpisodeToolbar::class.java)
    }
}
