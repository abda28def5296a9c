/*
 * Shows the episodes of a series, a season or a pack as a paged list, with a season picker toolbar
 * and a switch that toggles episode synopses. Arguments and the shared view model's content
 * details decide what gets loaded. bindSeriesInfo picks a source and then reaches
 * loadSeasonEpisodes or loadPackEpisodes, either directly, through loadSeries and
 * handleSeriesResult, or through bindSeasons. Each load replaces the adapter and its collecting
 * job, and one shared load-state listener drives the empty, list and progress views. seriesInfo is
 * shared mutable state: it is filled from arguments or built on the fly, updated on season changes
 * and handed to each new adapter.
 */
package app.episodes

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.Ids
import app.base.Layouts
import app.base.R
import app.base.Strings
import app.content.Universe
import app.contentdetail.ContentFipFragment
import app.extension.setInvisible
import app.extension.setVisible
import app.fip.ContentDetailViewModel
import app.player.settings.SwitchCheckedObserver
import app.ui.binding.EpisodeToolbarBinding
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Season
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import episode.seasons.EpisodeToolbar
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EpisodeListFragment :
    Fragment(),
    EpisodeToolbar.OnSeasonSelectedListener {
    /**
     * The store owner comes from findViewModelOwner, so this fragment can share state with an
     * enclosing content screen instead of holding its own copy.
     */
    private val viewModel: ContentDetailViewModel by viewModels(
        ownerProducer = { findViewModelOwner(this) },
        factoryProducer = { createViewModelFactory() }
    )
    /**
     * Taken from the parent fragment in onAttach and passed to every adapter created later; it
     * stays null when the parent does not implement the interface.
     */
    private var episodesListener: EpisodesAdapter.EpisodeActionListener? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var toolbarViewHolder: EpisodeToolbar
    private var titleView: TextView? = null
    private var emptyView: TextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Either read from arguments or built in bindSeriesInfo, bindSeasons or handleSeriesResult
     * when still null; a non-null value is never replaced by those builders, only mutated.
     */
    private var seriesInfo: Gen8SerieInfo? = null
    private var packId: String? = null
    private var contentDetails: ContentDetails? = null
    private var fromPlayer = false
    /**
     * Remembers the last synopsis switch state so an adapter created by a later load starts with
     * the same setting.
     */
    private var switchChecked = false
    private lateinit var showEpisodeSynopsisObserver: SwitchCheckedObserver
    private var drawerListener: EpisodeToolbar.OnSeasonSelectedListener? = null
    private var adapter: EpisodesAdapter? = null
    private var profile: Universe? = null

    /**
     * The coroutine feeding paging data into the current adapter; cancelled before each new load
     * so only one flow submits at a time.
     */
    private var loadJob: Job? = null

    /**
     * Shared by every adapter this fragment creates. The empty view shows only when the refresh
     * has finished and no items arrived. The list shows once the source refresh is not loading,
     * and the progress bar only while it is loading. On an error refresh none of the three
     * conditions hold, so all three views are hidden.
     */
    private val loadStateListener: (CombinedLoadStates) -> Unit = { loadStates ->
        val isNotLoading = loadStates.refresh is LoadState.NotLoading
        val isEmpty = isNotLoading && adapter?.itemCount == 0
        emptyView?.isVisible = isEmpty
        recyclerView?.isVisible = loadStates.source.refresh is LoadState.NotLoading
        progressBar?.isVisible = loadStates.source.refresh is LoadState.Loading
    }

    // Shares the view model of the enclosing content screen when there is one
    private fun findViewModelOwner(fragment: EpisodeListFragment): ViewModelStoreOwner {
        // Checks the parent first, then the grandparent, covering a list nested one level deeper;
        // any other arrangement falls back to this fragment's own store.
        val parent = fragment.parentFragment
        return when {
            parent is ContentFipFragment -> parent
            parent?.parentFragment is ContentFipFragment -> parent.parentFragment as ContentFipFragment
            else -> fragment
        }
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory =
        ContentDetailViewModel.factory

    override fun onAttach(context: Context) {
        super<Fragment>.onAttach(context)
        // Each listener is picked up only if the parent fragment implements that interface;
        // otherwise the field stays null and the calls on it are skipped.
        if (parentFragment is EpisodesAdapter.EpisodeActionListener) {
            episodesListener = parentFragment as EpisodesAdapter.EpisodeActionListener
        }
        if (parentFragment is EpisodeToolbar.OnSeasonSelectedListener) {
            drawerListener = parentFragment as EpisodeToolbar.OnSeasonSelectedListener
        }
    }

    override fun onDetach() {
        super.onDetach()
        episodesListener = null
    }

    /**
     * Inflates with the container's context when there is a container, so the layout takes that
     * context's theme; without a container the supplied inflater is used.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = (container?.let { LayoutInflater.from(it.context) } ?: inflater).inflate(
        R.layout.fragment_episodes,
        container,
        false
    )

    /**
     * Assumes onViewCreated ran, since showEpisodeSynopsisObserver is lateinit and would throw
     * here if it had not been set.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clean up adapter listener and observer
        adapter?.removeLoadStateListener(loadStateListener)
        viewModel.observeSetting(Ids.showEpisodeSynopsis).removeObserver(showEpisodeSynopsisObserver)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(Ids.episodesTitle)
        recyclerView = view.findViewById(Ids.episodesList)
        progressBar = view.findViewById(Ids.episodesProgress)
        emptyView = view.findViewById(Ids.episodesEmpty)

        recyclerView?.layoutManager = LinearLayoutManager(context)

        // The toolbar must exist before the scroll listener below and before any load, because
        // both call into it.
        toolbarViewHolder = EpisodeToolbar(
            EpisodeToolbarBinding.bind(view.findViewById(Ids.episodesToolbar)),
            this
        )

        // Only keys that are present overwrite the defaults, so a missing series info leaves
        // seriesInfo null and lets bindSeriesInfo build one later.
        arguments?.let { arguments ->
            if (arguments.containsKey(KEY_FROM_PLAYER)) {
                fromPlayer = arguments.getBoolean(KEY_FROM_PLAYER)
            }
            if (arguments.containsKey(KEY_SERIES_INFO)) {
                seriesInfo = BundleCompat.getSerializable(
                    arguments,
                    KEY_SERIES_INFO,
                    Gen8SerieInfo::class.java
                )
            }
            if (arguments.containsKey(KEY_PACK_ID)) {
                packId = arguments.getString(KEY_PACK_ID)
            }
        }

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // canScrollVertically(-1) is true once the list has moved away from the top, so
                // the toolbar gets its elevation only while content sits underneath it.
                toolbarViewHolder.setElevation(recyclerView.canScrollVertically(-1))
            }
        })

        if (fromPlayer) {
            view.setBackgroundColor(Color.BLACK)
        }

        val synopsisSwitch = toolbarViewHolder.synopsisSwitch
        showEpisodeSynopsisObserver = SwitchCheckedObserver(Ids.showEpisodeSynopsis, synopsisSwitch)
        viewModel.observeSetting(Ids.showEpisodeSynopsis).observe(
            viewLifecycleOwner,
            showEpisodeSynopsisObserver
        )
        // Persists the choice through the view model, caches it for future adapters and updates
        // the current adapter right away.
        synopsisSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.setSettingValue(Ids.showEpisodeSynopsis, isChecked)
            switchChecked = isChecked
            adapter?.setShowDetails(isChecked)
        }

        // The universe stored here is what loadSeries needs; if it has not arrived when loadSeries
        // runs, the empty view is shown instead.
        viewModel.observeContentDetailDataLive().observe(viewLifecycleOwner) { viewModelState ->
            if (viewModelState != null) {
                profile = viewModelState.universe
            }
        }

        // Each successful result re-runs bindSeriesInfo, which may replace the adapter and restart
        // loading; a failure clears the details and shows the empty view.
        viewModel.observeContentDetailLive().observe(viewLifecycleOwner) { contentDetailsResult ->
            when (contentDetailsResult) {
                is DataResult.Success<*> -> {
                    contentDetails = contentDetailsResult.result as ContentDetails?
                    bindSeriesInfo()
                }
                is DataResult.Failure<*> -> {
                    contentDetails = null
                    emptyView?.setVisible()
                }
                null -> Unit
            }
        }

        viewModel.observeRefreshTime().observe(viewLifecycleOwner) {
            adapter?.notifyDataSetChanged() // This forces a rebind of visible items
        }

        viewModel.observeContentDetailsLive().observe(viewLifecycleOwner) { contentDetails ->
            adapter?.setCurrentEpisode(contentDetails)
        }
    }

    /**
     * Picks one source in a fixed priority order: series id from arguments, season id from
     * arguments, the content itself as a pack, the pack id argument, the content's seasons, the
     * content as a season, its series id, then its season id. For example, arguments with only a
     * season id skip all content checks and load that season directly. With no arguments and null
     * details nothing is loaded.
     */
    private fun bindSeriesInfo() {
        // The title is only set and shown when opened from the player; otherwise the title view
        // keeps its layout state.
        if (fromPlayer) {
            titleView?.setText(
                if (contentDetails?.isPack == true) Strings.packEpisodesTitle else Strings.episodesTitle
            )
            titleView?.setVisible()
        }
        emptyView?.setText(
            if (contentDetails?.isPack == true) Strings.packEpisodesEmpty else Strings.episodesEmpty
        )
        // A series or season already known from the arguments takes precedence
        val serieId = seriesInfo?.serieId
        val seasonId = seriesInfo?.seasonId
        if (serieId != null) {
            loadSeries(serieId)
        } else if (seasonId != null) {
            loadSeasonEpisodes(seasonId)
        } else if (contentDetails != null) {
            when {
                contentDetails!!.isPack -> loadPackEpisodes(contentDetails!!.id)
                // A non-empty pack id argument is used only when the content itself is not a pack.
                packId != null && packId!!.isNotEmpty() -> loadPackEpisodes(packId!!)
                contentDetails!!.seasons.isNotEmpty() -> {
                    if (seriesInfo == null) {
                        val id = if (contentDetails!!.seriesId != null)
                            contentDetails!!.seriesId
                        else
                            contentDetails!!.id
                        // Falls back to the content's own id when it has no series id, so the
                        // built series info always carries an id.
                        seriesInfo =
                            Gen8SerieInfo(contentDetails!!.title, id, null, contentDetails!!.images)
                                .apply { setSeasonInfo(null, 1) }
                    }
                    val seasons = contentDetails!!.seasons
                    bindSeasons(seasons)
                }
                contentDetails!!.isSeason -> {
                    if (seriesInfo == null) {
                        seriesInfo =
                            Gen8SerieInfo(null, null, contentDetails!!.id, contentDetails!!.images)
                                .apply { setSeasonInfo(contentDetails!!.title, 0) }
                    }
                    loadSeasonEpisodes(contentDetails!!.id)
                }
                contentDetails!!.seriesId != null -> loadSeries(contentDetails!!.seriesId!!)
                !contentDetails!!.seasonId.isNullOrEmpty() -> {
                    if (seriesInfo == null) {
                        seriesInfo = Gen8SerieInfo(
                            null,
                            null,
                            contentDetails!!.seasonId,
                            contentDetails!!.images
                        )
                    }
                    loadSeasonEpisodes(contentDetails!!.seasonId!!)
                }
                else -> {
                    emptyView?.setVisible()
                }
            }
        }
    }

    /**
     * Seasons are ordered by ascending sequence, so for sequences 3, 1, 2 the toolbar shows 1, 2,
     * 3 and the default pick is the last one, sequence 3. A season id already in seriesInfo wins
     * when it matches a listed season. An empty list reaches the toolbar but loads nothing.
     */
    private fun bindSeasons(seasons: List<Season>) {
        val sortedSeasons: List<Season> = seasons.sortedWith(SeasonComparator())

        toolbarViewHolder.setSeasons(sortedSeasons)

        if (sortedSeasons.isNotEmpty()) {
            // Prefer the season already stored in the series info
            if (seriesInfo?.seasonId != null) {
                val selectedSeason =
                    sortedSeasons.find { it.id == seriesInfo?.seasonId }
                if (selectedSeason != null) {
                    toolbarViewHolder.setSelectedSeason(selectedSeason)
                    loadSeasonEpisodes(selectedSeason.id)
                    // Returning here keeps the stored season info as it is, instead of overwriting
                    // it with the default season's title and sequence.
                    return
                }
            }
            val selectedSeason = sortedSeasons.last()
            if (seriesInfo == null) {
                seriesInfo = Gen8SerieInfo(null, null, selectedSeason.id, selectedSeason.images)
            }
            seriesInfo!!.setSeasonInfo(selectedSeason.title, selectedSeason.sequence)
            toolbarViewHolder.setSelectedSeason(selectedSeason)
            loadSeasonEpisodes(selectedSeason.id)
        }
    }

    /**
     * Detaching the listener from the old adapter keeps stale load states from toggling the shared
     * views. The third adapter argument is false here and true in loadPackEpisodes.
     */
    private fun loadSeasonEpisodes(seasonId: String) {
        // Clean up old adapter
        adapter?.removeLoadStateListener(loadStateListener)

        // Create new adapter with Paging 3 support
        adapter = EpisodesAdapter(
            this,
            fromPlayer,
            false,
            switchChecked
        ).apply {
            setListener(episodesListener)
            addLoadStateListener(loadStateListener)
            // The adapter receives the fragment's current seriesInfo, so onSeasonSelected updates
            // it before calling this method.
            seriesInfo = this@EpisodeListFragment.seriesInfo
        }
        recyclerView?.adapter = adapter

        // Cancel old job and start new one
        loadJob?.cancel()
        // Tied to the view lifecycle, so collection stops when the view is destroyed;
        // collectLatest drops an unfinished submit when newer paging data arrives.
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getEpisodesFlow(
                contentDetails?.context,
                seasonId
            ).collectLatest { pagingData ->
                adapter?.submitData(pagingData)
            }
        }
    }

    /**
     * Same adapter and job replacement as loadSeasonEpisodes, but the pages come from the pack
     * flow keyed only by the pack id.
     */
    private fun loadPackEpisodes(packId: String) {
        // Clean up old adapter
        adapter?.removeLoadStateListener(loadStateListener)

        // Create new adapter with Paging 3 support
        adapter = EpisodesAdapter(
            this,
            fromPlayer,
            true,
            switchChecked
        ).apply {
            setListener(episodesListener)
            addLoadStateListener(loadStateListener)
            seriesInfo = this@EpisodeListFragment.seriesInfo
        }
        recyclerView?.adapter = adapter

        // Cancel old job and start new one
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getPackPagesFlow(packId).collectLatest { pagingData ->
                adapter?.submitData(pagingData)
            }
        }
    }

    /**
     * Needs the universe from observeContentDetailDataLive; each call registers a new observer on
     * the returned LiveData for the rest of the view's life.
     */
    private fun loadSeries(seriesId: String) {
        val profile = profile
        if (profile != null) {
            progressBar?.setVisible()
            viewModel.observeContentDetails(seriesId, profile).observe(viewLifecycleOwner) { result ->
                handleSeriesResult(result)
            }
        } else {
            progressBar?.setInvisible()
            emptyView?.setVisible()
        }
    }

    /**
     * A failure only hides the progress bar. A success without seasons shows the empty view. With
     * seasons, bindSeasons runs only when the fragment already holds content details, and from
     * then on the load-state listener drives the progress bar.
     */
    private fun handleSeriesResult(result: DataResult<*>) {
        when (result) {
            is DataResult.Success<*> -> {
                val contentDetails = result.result as ContentDetails?
                if (contentDetails!!.seasons.isNotEmpty()) {
                    if (seriesInfo == null) {
                        seriesInfo = Gen8SerieInfo(
                            contentDetails.title,
                            contentDetails.seriesId,
                            contentDetails.seasonId,
                            contentDetails.images
                        )
                    }
                    if (this.contentDetails != null) {
                        bindSeasons(contentDetails.seasons)
                    }
                } else {
                    progressBar?.setInvisible()
                    emptyView?.setVisible()
                }
            }
            is DataResult.Failure<*> -> progressBar?.setInvisible()
        }
    }

    /**
     * seriesInfo is updated before the load so the new adapter sees the chosen season; if it is
     * null the update is skipped but the episodes still load. The drawer listener is told last.
     */
    override fun onSeasonSelected(season: Season) {
        seriesInfo?.seasonId = season.id
        seriesInfo?.setSeasonInfo(season.title, season.sequence)
        loadSeasonEpisodes(season.id)
        drawerListener?.onSeasonSelected(season)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(
            EpisodeListFragment::class.java
        )

        private const val KEY_FROM_PLAYER = "bkb_from_player"
        private const val KEY_SERIES_INFO = "bks_series_info"
        private const val KEY_PACK_ID = "bks_pack_id"

        /**
         * The series info key is left out when null, so onViewCreated's containsKey check keeps
         * the field null.
         */
        fun createArgs(
            fromPlayer: Boolean,
            seriesInfo: Gen8SerieInfo?
        ): Bundle {
            val args = Bundle()
            args.putBoolean(KEY_FROM_PLAYER, fromPlayer)
            if (seriesInfo != null) {
                args.putSerializable(KEY_SERIES_INFO, seriesInfo)
            }
            return args
        }

        /**
         * The pack id is read back with getString under the same key in onViewCreated.
         */
        fun createPackArgs(fromPlayer: Boolean, packId: String): Bundle {
            val args = Bundle()
            args.putBoolean(KEY_FROM_PLAYER, fromPlayer)
            args.putSerializable(KEY_PACK_ID, packId)
            return args
        }
    }

    /**
     * Orders seasons by sequence only; bindSeasons relies on this order for its default choice of
     * the last season.
     */
    class SeasonComparator : Comparator<Season> {
        override fun compare(o1: Season, o2: Season): Int = compareValues(o1.sequence, o2.sequence)
    }
}
