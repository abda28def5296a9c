/*
 * Shows a content detail screen as one RecyclerView backed by a ConcatAdapter, with rows in this
 * order: content details, a paged episodes list, then similar content. Data comes from a
 * ContentDetailViewModel shared with the parent fragment, through several LiveData streams that
 * observeLiveData wires to handler methods. When content details arrive, bindContentDetails
 * decides whether the content is a pack, a series with seasons or a single season. replaceAdapter
 * then swaps in a fresh EpisodesAdapter, whose paging flow is collected in loadJob. The adapters
 * are created once per fragment instance, and they must exist before the observers start.
 */
package app.content.detail

import android.app.AlarmManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseApplication
import app.broadcast.rail.SeasonSelectorViewHolder
import app.content.Universe
import app.core.NetworkUtils
import app.episodes.EpisodesAdapter
import app.episodes.EpisodePagedData
import com.dalrera.android.tv.gen8.model.Content
import app.extension.canScheduleExact
import app.extension.setGone
import app.extension.setVisible
import app.fip.ContentDetailViewModel
import app.product.Gen8ContentOptions
import app.reminder.ReminderViewModel
import app.record.RecordViewModel
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Season
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import app.content.detail.ContentDetailAdapter
import app.content.detail.SimilarContentAdapter
import app.ui.binding.FragmentDetailsBinding

class FipDetailsFragment : Fragment(), ContentDetailAdapter.SeasonListener {

    companion object {
        private val LOG = LoggerFactory.getLogger(FipDetailsFragment::class.java)

        private const val KEY_SHOW_FULL_SYNOPSIS = "bkb_show_full_synopsis"
        private const val KEY_SERIES_INFO = "bks_series_info"

        /**
         * Builds the arguments that readArguments reads back. The series info key is written only
         * when the value is non-null, so readArguments leaves the field untouched when it is
         * absent.
         */
        fun createArgs(showFullSynopsis: Boolean, seriesInfo: Gen8SerieInfo?): Bundle {
            val args = Bundle()
            args.putBoolean(KEY_SHOW_FULL_SYNOPSIS, showFullSynopsis)
            seriesInfo?.let {
                args.putSerializable(KEY_SERIES_INFO, it)
            }
            return args
        }
    }

    /**
     * Shared with the parent fragment. requireParentFragment throws if this fragment is not hosted
     * inside another fragment.
     */
    private val detailsViewModel : ContentDetailViewModel by viewModels(
        ownerProducer = {requireParentFragment()},
        factoryProducer = { ContentDetailViewModel.factory }
    )

    private val seasonViewModel : RecordViewModel by viewModels(
        factoryProducer = { RecordViewModel.factory }
    )

    /**
     * Scoped to the activity, so other fragments in the same activity get the same instance.
     */
    private val favoritesViewModel : ReminderViewModel by viewModels(
        ownerProducer = {requireActivity()},
        factoryProducer = { ReminderViewModel.FACTORY }
    )

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var binding : FragmentDetailsBinding? = null

    /**
     * Null until the first onResume, so the first resume never triggers a refresh.
     */
    private var lastAlarmState : Boolean? = null

    /**
     * These references are kept so that onDestroyView can remove their observers.
     */
    private var contentLiveData : LiveData<*>? = null
    private var resultLiveData : LiveData<*>? = null
    private var failureLiveData : LiveData<*>? = null
    private var refreshLiveData : LiveData<*>? = null
    private var detailsContentLiveData : LiveData<*>? = null
    private var timestampLiveData : LiveData<*>? = null

    /**
     * Filled in by onDetailsLoaded. ContentDetailAdapter receives contentId and contentSource in
     * its constructor before the observers start, so later values reach it only through
     * setContentKey.
     */
    private var contentId : String? = null
    private var contentSource : Universe? = null
    private var channel : Channel? = null
    private var program : Program? = null
    private var mediaStream : MediaStream? = null
    private var contentDetails : ContentDetails? = null
    private var seriesInfo : Gen8SerieInfo? = null
    private var showFullSynopsis = false

    /**
     * Passed to each new EpisodesAdapter, so a replacement adapter keeps the current choice. It is
     * set by onLiveChanged and by the stored preference read in onViewCreated.
     */
    private var synopsisVisible = false

    private var fipDetailsListener: ContentDetailAdapter.ContentListener? = null
    private var similarListener: SimilarContentAdapter.SimilarContentListener? = null
    private var episodesListener: EpisodesAdapter.EpisodeActionListener? = null

    /**
     * Holds at most one running paging collection, because each new load cancels the previous job
     * first.
     */
    private var loadJob: Job? = null
    /**
     * Kept as a field so it outlives the view. The details adapter sits at index 0, the episodes
     * adapter is inserted at index 1 and the similar adapter follows.
     */
    private val concatAdapter = ConcatAdapter()
    private var detailsAdapter : ContentDetailAdapter? = null
    private var similarAdapter : SimilarContentAdapter? = null
    private var episodesAdapter : EpisodesAdapter? = null

    /**
     * A key is read only when it is present, so a missing key keeps the field's current value.
     */
    private fun readArguments() {
        var args = arguments
        if (args != null) {
            if (args.containsKey(KEY_SHOW_FULL_SYNOPSIS)) {
                showFullSynopsis = args.getBoolean(KEY_SHOW_FULL_SYNOPSIS)
            }
            if (args.containsKey(KEY_SERIES_INFO)) {
                seriesInfo = BundleCompat.getSerializable(args, KEY_SERIES_INFO, Gen8SerieInfo::class.java)
            }
        }
    }

    /**
     * A failure or an empty list leaves whatever the similar adapter already shows.
     */
    private fun onSimilarLoaded(result: DataResult<List<Content>>) {
        if (result is DataResult.Success) {
            result.result.let {
                if (it.isNotEmpty()) {
                    similarAdapter?.setSimilarContent(it)
                }
            }
        }
    }

    /**
     * The progress view is hidden for both outcomes. On failure, the loading state is shown when
     * there is a network or no download stream. For example, when offline with a downloaded
     * stream, the details are only cleared.
     */
    private fun onContentResult(result : DataResult<ContentDetails>) {
        binding?.fipDetailsFragmentProgress?.setGone()
        when (result) {
            is DataResult.Success -> {
                contentDetails = result.result
                detailsAdapter?.setContentDetails(contentDetails)
                bindContentDetails()
            }
            is DataResult.Failure -> {
                detailsAdapter?.setContentDetails(null)
                val context = requireContext()
                if (NetworkUtils.hasNetwork(context) || mediaStream == null) {
                    detailsAdapter?.setLoading(true)
                }
            }
        }
    }

    /**
     * The cast accepts a null result, and anything other than a Success is ignored.
     */
    private fun onFavoritesLoaded(result: Any?) {
        if (result is DataResult.Success<*>) {
            val info = result.result as Gen8ContentOptions?
            detailsAdapter?.setContentOptions(info)
        }
    }

    private fun onDetailsForAdapter(details : ContentDetails) {
        episodesAdapter?.setCurrentEpisode(details)
    }

    /**
     * Null data is ignored, so earlier values stay in the fields and in the adapter.
     */
    private fun onDetailsLoaded(data : ContentDetailViewModel.ContentDetailData?) {
        if (data != null) {
            contentId = data.contentId
            contentSource = data.universe
            channel = data.channel
            program = data.program
            mediaStream = data.downloadMediaStream

            detailsAdapter?.setContentKey(contentId, contentSource)
            detailsAdapter?.setChannel(channel)
            detailsAdapter?.setProgram(program)
        }
    }

    /**
     * The timestamp itself is not used. The tick only reloads episode pages, and does so only
     * after details have arrived. A pack reloads by its id, while a series or season reloads the
     * season in seriesInfo. Nothing happens when seriesInfo or its seasonId is null.
     */
    private fun onRefreshTick(timestamp: Long?) {
        val details = contentDetails
        if (details != null) {
            if (details.isPack) {
                loadPagingSafe(details.id) { fetchContent(details) }
            }
            else if (details.isSerie || details.isSeason) {
                seriesInfo?.seasonId?.let {
                    loadPagingSafe(it) { loadSeriesSeason(it) }
                }
            }
        }
    }

    private fun fetchContent(pack: ContentDetails): Flow<PagingData<EpisodePagedData>> {
        return detailsViewModel.getPackPagesFlow(pack.id)
    }

    private fun loadSeriesSeason(seriesId: String): Flow<PagingData<EpisodePagedData>> {
        return detailsViewModel.getEpisodesFlow(contentDetails?.context, seriesId)
    }

    /**
     * Unlike replaceAdapter, this keeps the current episodes adapter. Submitting empty data first
     * clears the old rows before the new flow emits. collectLatest cancels an unfinished submit
     * when a newer page set arrives.
     */
    private fun loadPagingSafe(adapterId: String, callback:() -> Flow<PagingData<EpisodePagedData>>) {
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            episodesAdapter?.submitData(PagingData.empty())
            callback.invoke().collectLatest {
                this@FipDetailsFragment.episodesAdapter?.submitData(it)
            }
        }
    }

    /**
     * Marks the selector state as a pack, then builds a pack-mode episodes adapter.
     */
    private fun loadPack(packId: String) {
        detailsAdapter?.setRecordListener(SeasonSelectorViewHolder.SeasonSelectionState.ForPack)
        replaceAdapter(packId, true) {
            detailsViewModel.getPackPagesFlow(packId)
        }
    }

    /**
     * autoload is true only on the single-season path. On the series path, seasonSelected has
     * already set a ForSeries state, which would otherwise be overwritten.
     */
    private fun loadSeason(seasonId: String, autoload: Boolean) {
        if (autoload) {
            detailsAdapter?.setRecordListener(SeasonSelectorViewHolder.SeasonSelectionState.ForSeason)
        }
        replaceAdapter(seasonId, false) {
            loadSeriesSeason(seasonId)
        }
    }

    /**
     * Kept as a field so the same instance is removed in replaceAdapter and onDestroyView. Only
     * the source refresh state toggles the progress view, so appending further pages does not.
     */
    private val loadStateListener: (CombinedLoadStates) -> Unit = { loadState ->
        if (loadState.source.refresh is LoadState.Loading) {
            detailsAdapter?.setProgressVisible(true)
        } else {
            detailsAdapter?.setProgressVisible(false)

        }
    }

    /**
     * Precondition: the details adapter is already in concatAdapter. Otherwise inserting at index
     * 1 is out of range. The old adapter and its listener are detached first, so at most one
     * episodes adapter is in the list and only that one reports load states.
     */
    private fun replaceAdapter(adapterId: String, fromPack: Boolean, callback:() -> Flow<PagingData<EpisodePagedData>>) {
        episodesAdapter?.removeLoadStateListener(loadStateListener)
        episodesAdapter?.let {
            if (concatAdapter.adapters.contains(it)) {
                concatAdapter.removeAdapter(it)
            }
        }

        // The episodes list sits right after the details adapter
        episodesAdapter = EpisodesAdapter(
            this@FipDetailsFragment,
            false,
            fromPack,
            synopsisVisible
        ).also {
            it.setListener(this@FipDetailsFragment.episodesListener)
            it.addLoadStateListener(loadStateListener)
            it.setSerieInfo(this@FipDetailsFragment.seriesInfo)
        }.also {
            if (!concatAdapter.adapters.contains(it)) {
                concatAdapter.addAdapter(1, it)
            }
        }

        // Same cancel-then-collect sequence as loadPagingSafe, but it targets the adapter that was
        // just created.
        loadJob?.cancel()
        loadJob = viewLifecycleOwner.lifecycleScope.launch {
            episodesAdapter?.submitData(PagingData.empty())
            callback.invoke().collectLatest {
                episodesAdapter?.submitData(it)
            }
        }
    }

    /**
     * Example: seasons with sequences 3, 1 and 2 sort to 1, 2, 3. If seriesInfo holds the id of
     * season 2, that season is kept; otherwise season 1 is used. A null sequence sorts first and
     * is stored as 0. Content that is none of a pack, a series with seasons or a season loads no
     * episodes.
     */
    private fun bindContentDetails() {
        contentDetails?.let {
            if (it.isPack) {
                loadPack(it.id)
            } else if (it.seasons.isNotEmpty()) {
                val seasons = it.seasons.sortedBy { season -> season.sequence }
                val season = seriesInfo?.seasonId?.let { id -> seasons.firstOrNull { season -> season.id == id } } ?: seasons.first()
                seriesInfo = Gen8SerieInfo(it.title, it.id, season.id, it.images)
                seriesInfo?.setSeasonInfo(season.title, season.sequence ?: 0)
                seasonSelected(seasons, season)
            } else if(it.isSeason) {
                seriesInfo = Gen8SerieInfo(it.seriesTitle, it.seriesId, it.id, it.images)
                seriesInfo?.setSeasonInfo(it.title, 0)
                loadSeason(it.id, true)
            }
        }
    }

    /**
     * Sets the series selector state with the full sorted list and the chosen season before
     * loading that season.
     */
    private fun seasonSelected(seasons: List<Season>, season: Season) {
        detailsAdapter?.setRecordListener(
            SeasonSelectorViewHolder.SeasonSelectionState.ForSeries(
                seasons,
                season
            )
        )
        loadSeason(season.id, false)
    }

    private fun observeLiveData() {

        val contentData = detailsViewModel.observeContentDetailDataLive()
        contentLiveData = contentData
        contentData.observe(viewLifecycleOwner) {
            onDetailsLoaded(it)
        }

        val resultData = detailsViewModel.observeOffer()
        resultLiveData = resultData
        resultData.observe(viewLifecycleOwner) {
            @Suppress("UNCHECKED_CAST")
            onSimilarLoaded(it as DataResult<List<Content>>)
        }

        val failureData = detailsViewModel.observeContentDetailLive()
        failureLiveData = failureData
        failureData.observe(viewLifecycleOwner) {
            @Suppress("UNCHECKED_CAST")
            onContentResult(it as DataResult<ContentDetails>)
        }

        val refreshData = detailsViewModel.observeContentInfo()
        refreshLiveData = refreshData
        refreshData.observe(viewLifecycleOwner) {
            onFavoritesLoaded(it)
        }

        val detailsContentData = detailsViewModel.observeContentDetailsLive()
        detailsContentLiveData = detailsContentData
        detailsContentData.observe(viewLifecycleOwner) {
            onDetailsForAdapter(it as ContentDetails)
        }

        val timestampData = detailsViewModel.observeProgressTime()
        timestampLiveData = timestampData
        timestampData.observe(viewLifecycleOwner) {
            onRefreshTick(it)
        }
    }

    /**
     * Applies the setting to the current adapter and stores it for adapters created later.
     */
    override fun onLiveChanged(showed: Boolean) {
        synopsisVisible = showed
        episodesAdapter?.setShowDetails(showed)
    }

    /**
     * Updates seriesInfo in place so that onRefreshTick reloads this season. When seriesInfo is
     * null, the season is still loaded.
     */
    override fun onSeasonSelected(season: Season) {
        seriesInfo?.seasonId = season.id
        seriesInfo?.setSeasonInfo(season.title, season.sequence)
        loadSeason(season.id, false)
    }

    /**
     * Public entry that goes through the same path as a selection made in the adapter.
     */
    fun selectSeason(season: Season) {
        onSeasonSelected(season)
    }

    /**
     * Each listener interface is checked on its own, so the parent may implement any subset;
     * missing ones stay null. They are captured here, before onViewCreated hands them to the
     * adapters.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        parentFragment?.let { parent ->
            if (parent is ContentDetailAdapter.ContentListener ) {
                fipDetailsListener = parent
            }
            if (parent is SimilarContentAdapter.SimilarContentListener) {
                similarListener = parent
            }
            if (parent is EpisodesAdapter.EpisodeActionListener) {
                episodesListener = parent
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentDetailsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * The adapters stay in their fields, so a recreated view reuses them instead of building new
     * ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        contentLiveData?.removeObservers(viewLifecycleOwner)
        resultLiveData?.removeObservers(viewLifecycleOwner)
        failureLiveData?.removeObservers(viewLifecycleOwner)
        refreshLiveData?.removeObservers(viewLifecycleOwner)
        detailsContentLiveData?.removeObservers(viewLifecycleOwner)
        episodesAdapter?.removeLoadStateListener(loadStateListener)
        loadJob?.cancel()
        binding = null
    }

    /**
     * Only the details listener is cleared; the similar and episode listeners keep their
     * references.
     */
    override fun onDetach() {
        super.onDetach()
        fipDetailsListener?.let {
            fipDetailsListener = null
        }
    }

    /**
     * Example: the first resume stores false. If the user then allows exact alarms and returns,
     * true differs from false and the details adapter refreshes.
     */
    override fun onResume() {
        super.onResume()

        val previousState = lastAlarmState

        val alarmManager =
            requireContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val currentState = alarmManager.canScheduleExact()
        lastAlarmState = currentState

        // Refresh when the exact alarm permission changed while away
        if (previousState != null && previousState != currentState) {
            detailsAdapter?.refresh()
        }
    }

    /**
     * The synopsis preference is read on the IO dispatcher. If no episodes adapter exists yet, the
     * stored value still reaches the next one created in replaceAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            val viewModel = detailsViewModel
            val shown = withContext(Dispatchers.IO) {
                viewModel.isEpisodeSynopsisShown(context)
            }
            synopsisVisible = shown
            episodesAdapter?.setShowDetails(synopsisVisible)
        }

        val binding = binding

        if (binding != null) {
            binding.fipDetailsFragmentRecycler.apply {
                layoutManager = LinearLayoutManager(this@FipDetailsFragment.context)
                // The elevation view shows whenever the list can scroll up, that is, whenever it
                // is not at the top.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (recyclerView.canScrollVertically(-1)) {
                            binding.fipDetailsFragmentElevation.setVisible()
                        } else {
                            binding.fipDetailsFragmentElevation.setGone()
                        }
                    }
                })
            }
            // Arguments are read before the adapter is built so that showFullSynopsis reaches its
            // constructor.
            readArguments()

            if (detailsAdapter == null) {
                binding.fipDetailsFragmentProgress.setVisible()
                // The cast assumes the application is a BaseApplication.
                detailsAdapter = ContentDetailAdapter(
                    this,
                    detailsViewModel,
                    seasonViewModel,
                    favoritesViewModel,
                    contentId,
                    contentSource,
                    showFullSynopsis,
                    (activity?.application as BaseApplication).settings.isTviEnabled()
                )
                detailsAdapter?.setListeners(fipDetailsListener, this)

            }

            if (similarAdapter == null) {
                similarAdapter = SimilarContentAdapter(this).also {
                        it.setListener(similarListener)
                }
            }

            // The details adapter is added first, so replaceAdapter's index 1 falls between
            // details and similar content.
            concatAdapter.addAdapter(detailsAdapter!!)
            concatAdapter.addAdapter(similarAdapter!!)
            binding.fipDetailsFragmentRecycler.adapter = concatAdapter
        }

        // Observers start last, so their callbacks find the adapters already created.
        observeLiveData()
    }
}
