/*
 * Drives the season header of a detail screen: a title that may open a season picker popup, and a
 * switch for the synopsis. The switch is tied both ways to a view-model setting: construction
 * starts observing that setting on the fragment's view lifecycle, and user toggles write the value
 * back and notify the SeasonListener. bind renders one of three SeasonSelectionState cases, while
 * release drops the observer and closes the popup.
 */
package app.broadcast.rail

import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.fragment.app.Fragment
import app.base.Dimens
import app.base.Drawables
import app.base.ResourceIds
import app.base.ViewIds
import app.base.Layouts
import app.extension.setGone as gone
import app.extension.setVisible as visible
import app.fip.ContentDetailViewModel
import app.player.settings.SwitchCheckedObserver
import com.dalrera.android.tv.gen8.model.Season
import com.google.android.material.materialswitch.MaterialSwitch
import org.slf4j.LoggerFactory

/**
 * View holder of the season selector component
 *
 * [view] The root view of the season selector
 * [fragment] Fragment whose view lifecycle is used to observe the synopsis setting
 * [contentDetailViewModel] The content detail view model that stores the synopsis switch setting value
 * [listener] The listener to the synopsis switch and season selection events
 *
 */
class SeasonSelectorViewHolder(
    view: View,
    fragment: Fragment,
    private val contentDetailViewModel: ContentDetailViewModel,
    private val listener: SeasonListener): FipViewHolder(view) {

    companion object {
        val LAYOUT_RES_ID = com.welvelia.android.gen8.sfr.R.layout.fip_season_selector
        private val LOG = LoggerFactory.getLogger(SeasonSelectorViewHolder::class.java)
    }

    interface SeasonListener {
        fun onSynopsisChanged(hide: Boolean)

        fun onSeasonChosen(season: Season)
    }

    // Views
    private val titleView: TextView = view.findViewById<TextView>(ViewIds.seasonTitle)!!
    private val showSynopsisView: MaterialSwitch = view.findViewById<MaterialSwitch>(ViewIds.seasonShowSynopsis)!!

    // Observer
    private val seasonObserver = SwitchCheckedObserver(ViewIds.showSynopsisSetting, showSynopsisView)

    /**
     * Created once and reused across binds; each ForSeries bind with several seasons reattaches
     * the anchor, adapter and item click to it.
     */
    private val seasonPopup: ListPopupWindow


    init {
        seasonPopup = ListPopupWindow(itemView.context, null, Dimens.seasonPopupStyle)

        // Tied to the fragment's view lifecycle, so updates stop when that view is destroyed;
        // release also removes it, since the holder may be dropped earlier.
        contentDetailViewModel.observeSetting(ViewIds.showSynopsisSetting).observe(fragment.viewLifecycleOwner, seasonObserver)
        // Stores the new checked state in the view model before telling the listener, and passes
        // the switch's checked state on as is.
        showSynopsisView.setOnCheckedChangeListener { _, show ->
            contentDetailViewModel.setSettingValue(ViewIds.showSynopsisSetting, show)
            listener.onSynopsisChanged(show)
        }
    }

    override fun release() {
        contentDetailViewModel.observeSetting(ViewIds.showSynopsisSetting).removeObserver(seasonObserver)
        seasonPopup.dismiss()
    }

    fun bind(seasonSelectionState: SeasonSelectionState?) {
        // A null state hides both views and returns before the reset below.
        if (seasonSelectionState == null) {
            titleView.gone()
            showSynopsisView.gone()
            return
        } else {
            titleView.visible()
            showSynopsisView.visible()
        }

        // Resets the title click, the dropdown icon and the popup left from an earlier bind.
        titleView.setOnClickListener(null)
        titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        seasonPopup.dismiss()

        when (seasonSelectionState) {
            is SeasonSelectionState.ForSeries -> {
                // With no selected season the title text is set to null, which leaves it empty.
                val seasonTitle = seasonSelectionState.selectedSeason?.let {
                    itemView.context.getString(ResourceIds.seasonNumberFormat).format(it.sequence.toString())
                }

                titleView.text = seasonTitle

                // A single season gets a plain title with no icon, click or popup, since the reset
                // above already cleared them.
                if (seasonSelectionState.seasons.size > 1) {
                    titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        Drawables.seasonDropdownIcon,
                        0,
                        0,
                        0
                    )

                    seasonPopup.setAnchorView(titleView)
                    val seasonsNameList = seasonSelectionState.seasons.map {
                        itemView.context.getString(ResourceIds.seasonNumberFormat).format(it.sequence.toString())
                    }

                    val seasonsAdapter = ArrayAdapter<String>(
                        itemView.context,
                        Layouts.seasonPopupItem,
                        seasonsNameList
                    )

                    seasonPopup.setAdapter(seasonsAdapter)
                    // position indexes seasons directly, as the popup names are built from that
                    // list in the same order. Example: seasons with sequences 1, 2 and 3 and a tap
                    // on the second row pick the season with sequence 2, store it, retitle and
                    // notify.
                    seasonPopup.setOnItemClickListener { _, _, position, _ ->
                        val season = seasonSelectionState.seasons[position]

                        // Writes into the state object itself, so a later bind with the same
                        // ForSeries instance shows this season as selected.
                        seasonSelectionState.selectedSeason = season

                        titleView.text = itemView.context.getString(ResourceIds.seasonNumberFormat).format(season.sequence.toString())

                        listener.onSeasonChosen(season)

                        seasonPopup.dismiss()
                    }

                    titleView.setOnClickListener {
                        seasonPopup.show()
                    }
                }
            }
            is SeasonSelectionState.ForSeason -> {
                titleView.setText(ResourceIds.forSeasonTitle)
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            }
            is SeasonSelectionState.ForPack -> {
                titleView.setText(ResourceIds.forPackTitle)
                titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    0
                )
            }
        }
    }

    /**
     * States bind can render: a series with its season list and current choice, or fixed titles
     * for a single season or for a pack.
     */
    sealed class SeasonSelectionState {
        /**
         * selectedSeason is a var so the popup can record the user's choice in place.
         */
        data class ForSeries(val seasons: List<Season>,var selectedSeason: Season?): SeasonSelectionState()

        data object ForSeason: SeasonSelectionState()
        data object ForPack: SeasonSelectionState()
    }
}
