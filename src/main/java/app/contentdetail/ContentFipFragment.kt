package app.contentdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.alvivan.DownloadQualityDialogFragment
import app.alvivan.SelectDownloadQualityDialogListener
import app.alvivan.SelectPlayableItemDialogFragment
import app.alvivan.SelectionListener
import app.browse.Gen8BroadcastOnItem
import app.content.Universe
import app.content.detail.ContentDetailAdapter
import app.content.detail.FipDetailsFragment
import app.content.detail.SimilarContentAdapter
import app.content.viewmodel.ContentViewModel
import app.cyneren.ChannelListener
import app.download.DownloadItem
import app.download.DownloadMediaQuality
import app.download.DownloadPlaceholder
import app.download.ui2.DownloadViewModel
import app.extension.toOfferItemModels
import app.episodes.EpisodesAdapter
import app.fip.ContentDetailViewModel
import app.fip.SettingsFragment
import app.guide.toolbar.GuideToolbarPresenter
import app.livetv.PlayerFragment
import app.navigation.ChannelNavigator
import app.navigation.ContentNavigator
import app.offer.select.SelectOfferVODFragment
import app.player2.PlayerInfoFragment
import app.product.Gen8ContentOptions
import ci.RecordFeatureState
import app.vod.player.VodPlayerFragment
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import com.welvelia.android.gen8.sfr.R
import app.reminder4.ScheduleError
import app.record.RecordViewModel
import app.reminder.ReminderViewModel
import com.dalrera.android.tv.record.model.RecordProgramStatus
import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import app.base.ResourceIdsGroupW
import app.dashboard.RecordUpdateDialog
import app.recordaction.ui.RecordActionBottomDialog
import app.recordcreate.CreateRecordListener
import app.recordcreate.RecordCreateDialog
import app.util.ErrorMessageMapper
import ci.RecordProgramAction
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.record.model.Record
import dialog2.ConfirmDialog
import listener.RecordActionBottomDialogListener

/**
 * The detail of a content (programme of a channel, VOD, series, season, pack) in FipActivity: the
 * player on top (the live channel, or the VOD the user chose to watch) and the details below
 * ([FipDetailsFragment]: synopsis, offers, seasons and episodes, similar contents). It owns the
 * [ContentDetailViewModel] its children share, loads the content of its arguments, and turns the
 * children's events into playback, offer selection, favourites and navigation.
 */
class ContentFipFragment : SettingsFragment(),
    ContentDetailAdapter.ContentListener,
    SimilarContentAdapter.SimilarContentListener,
    EpisodesAdapter.EpisodeActionListener,
    ChannelListener,
    GuideToolbarPresenter.ToolbarListener,
    SelectDownloadQualityDialogListener,
    CreateRecordListener,
    RecordActionBottomDialogListener {

    companion object {
        private const val ARG_PROGRAM = "bkp_program"
        private const val ARG_CHANNEL = "bkp_channel"
        private const val ARG_THEMATIC = "bkp_channel_thematic"
        private const val ARG_CONTENT_ID = "bks_content_id"
        private const val ARG_UNIVERSE = "bks_universe"
        private const val ARG_PROGRAM_NAME = "bks_program_name"
        private const val ARG_PROGRAM_THUMBNAIL = "bks_program_thumbnail"
        private const val ARG_SERIES_INFO = "bks_series_info"
        private const val ARG_FULL_SYNOPSIS = "bkb_show_full_synopsis"
        private const val ARG_MEDIA_STREAM = "bks_media_stream"

        private const val TAG_PLAYER = "ft_content_player"
        private const val TAG_DETAILS = "ft_content_details"
        private const val TAG_DOWNLOAD_QUALITY = "ft_download_quality"
        private const val TAG_PLAYABLE_ITEMS = "ft_playable_items"
        private const val TAG_RECORD_CREATE = "ft_record_create"
        private const val TAG_RECORD_ACTIONS = "ft_record_actions"
        private const val TAG_RECORD_UPDATE = "ft_record_update"

        /** The detail of a programme of [channel] or of a content (by id and universe). */
        fun buildArguments(
            program: Program?,
            channel: Channel?,
            thematic: ChannelThematic?,
            contentId: String?,
            universe: Universe?,
            programName: String?,
            programThumbnail: String?,
            seriesInfo: Gen8SerieInfo? = null,
        ): Bundle = Bundle().apply {
            putParcelable(ARG_PROGRAM, program)
            putParcelable(ARG_CHANNEL, channel)
            putParcelable(ARG_THEMATIC, thematic)
            putString(ARG_CONTENT_ID, contentId)
            putSerializable(ARG_UNIVERSE, universe)
            putString(ARG_PROGRAM_NAME, programName)
            putString(ARG_PROGRAM_THUMBNAIL, programThumbnail)
            putSerializable(ARG_SERIES_INFO, seriesInfo)
        }

        /** The detail of an episode of a series, with its synopsis shown in full or not. */
        fun buildEpisodeArguments(
            program: Program?,
            channel: Channel?,
            thematic: ChannelThematic?,
            contentId: String?,
            universe: Universe?,
            programName: String?,
            programThumbnail: String?,
            seriesInfo: Gen8SerieInfo?,
            showFullSynopsis: Boolean,
        ): Bundle = buildArguments(program, channel, thematic, contentId, universe, programName, programThumbnail, seriesInfo).apply {
            putBoolean(ARG_FULL_SYNOPSIS, showFullSynopsis)
        }

        /** The detail of a series (catalogue contents of the provider universe). */
        fun buildSeriesArguments(
            thematic: ChannelThematic?,
            seriesId: String?,
            seriesTitle: String?,
            imageUrl: String?,
            seriesInfo: Gen8SerieInfo?,
        ): Bundle = buildArguments(null, null, thematic, seriesId, Universe.PROVIDER, seriesTitle, imageUrl, seriesInfo)

        /** The detail of a downloaded content, played from its stream. */
        fun buildMediaStreamArguments(
            contentId: String?,
            universe: Universe?,
            programName: String?,
            programThumbnail: String?,
            mediaStream: MediaStream?,
        ): Bundle = buildArguments(null, null, null, contentId, universe, programName, programThumbnail).apply {
            putSerializable(ARG_MEDIA_STREAM, mediaStream)
        }

        /** Whether two argument bundles show the same detail (same content, channel, programme and stream). */
        fun hasSameArguments(first: Bundle?, second: Bundle?): Boolean {
            if (first == null || second == null) return first == second
            fun Bundle.channelId() = BundleCompat.getParcelable(this, ARG_CHANNEL, Channel::class.java)?.serviceId
            fun Bundle.programId() = BundleCompat.getParcelable(this, ARG_PROGRAM, Program::class.java)?.id
            fun Bundle.stream() = BundleCompat.getSerializable(this, ARG_MEDIA_STREAM, MediaStream::class.java)
            return first.getString(ARG_CONTENT_ID) == second.getString(ARG_CONTENT_ID) &&
                BundleCompat.getSerializable(first, ARG_UNIVERSE, Universe::class.java) ==
                BundleCompat.getSerializable(second, ARG_UNIVERSE, Universe::class.java) &&
                first.channelId() == second.channelId() &&
                first.programId() == second.programId() &&
                first.stream() == second.stream()
        }
    }

    private val detailViewModel: ContentDetailViewModel by viewModels { ContentDetailViewModel.factory }
    private val favoritesViewModel: ContentViewModel by viewModels { ContentViewModel.factory }
    private val recordViewModel: RecordViewModel by viewModels { RecordViewModel.factory }
    private val reminderViewModel: ReminderViewModel by viewModels(ownerProducer = { requireActivity() }, factoryProducer = { ReminderViewModel.FACTORY })
    private val downloadViewModel: DownloadViewModel by activityViewModels { DownloadViewModel.FACTORY }
    /** The option whose download is being asked (its row shows the download in progress). */
    private var downloadOptionId: String? = null

    private var program: Program? = null
    private var channel: Channel? = null
    private var thematic: ChannelThematic? = null
    private var contentId: String? = null
    private var universe: Universe? = null
    private var programName: String? = null
    private var programThumbnail: String? = null
    private var seriesInfo: Gen8SerieInfo? = null
    private var showFullSynopsis = false
    private var mediaStream: MediaStream? = null
    private var contentOptions: Gen8ContentOptions? = null
    private var restartState = false
    /** The "record in one click" setting: the record button records at once, without the creation sheet. */
    private var recordInOneClick = false
    /** The recording whose actions sheet is open. */
    private var actionRecord: Record? = null

    private fun readArguments() {
        val args = arguments ?: return
        program = BundleCompat.getParcelable(args, ARG_PROGRAM, Program::class.java)
        channel = BundleCompat.getParcelable(args, ARG_CHANNEL, Channel::class.java)
        thematic = BundleCompat.getParcelable(args, ARG_THEMATIC, ChannelThematic::class.java)
        contentId = args.getString(ARG_CONTENT_ID)
        universe = BundleCompat.getSerializable(args, ARG_UNIVERSE, Universe::class.java)
        programName = args.getString(ARG_PROGRAM_NAME)
        programThumbnail = args.getString(ARG_PROGRAM_THUMBNAIL)
        seriesInfo = BundleCompat.getSerializable(args, ARG_SERIES_INFO, Gen8SerieInfo::class.java)
        showFullSynopsis = args.getBoolean(ARG_FULL_SYNOPSIS, false)
        mediaStream = BundleCompat.getSerializable(args, ARG_MEDIA_STREAM, MediaStream::class.java)
    }

    override fun getContentArguments(): Bundle = PlayerInfoFragment.createContentArgs(detailViewModel.contentDetails, program, null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_content_fip, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        channel?.let { (activity as? ChannelNavigator)?.setChannelProgram(it, program) }
        recordViewModel.getSettingValue(ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID).observe(viewLifecycleOwner) { recordInOneClick = it }
        loadDetails(savedInstanceState)
    }

    /** Asks the shared view model for the content, and shows the details and, for a channel or a stream, the player. */
    private fun loadDetails(savedInstanceState: Bundle?) {
        thematic?.let { detailViewModel.thematic = it }
        detailViewModel.selectedContent = ContentDetailViewModel.ContentDetailData(contentId, universe, channel, program, mediaStream)
        detailViewModel.loadContentDetails()
        detailViewModel.loadContentInfo()
        detailViewModel.observeContentDetailLive().observe(viewLifecycleOwner) { result ->
            if (result is com.dalrera.android.services.common.api.data.DataResult.Success<*>) {
                detailViewModel.contentDetails = result.result as ContentDetails
            }
        }
        detailViewModel.observeContentInfo().observe(viewLifecycleOwner) { result ->
            if (result is com.dalrera.android.services.common.api.data.DataResult.Success<*>) {
                contentOptions = result.result as Gen8ContentOptions?
            }
        }
        if (savedInstanceState != null) return
        childFragmentManager.beginTransaction()
            .replace(R.id.content_fip_details, FipDetailsFragment().apply {
                arguments = FipDetailsFragment.createArgs(showFullSynopsis, seriesInfo)
            }, TAG_DETAILS)
            .commit()
        val liveChannel = channel
        val stream = mediaStream
        when {
            stream != null -> showPlayer(VodPlayerFragment().apply { arguments = VodPlayerFragment.createStreamArgs(stream) })
            liveChannel != null -> showPlayer(PlayerFragment().apply { arguments = PlayerFragment.buildArgs(program, liveChannel, thematic) })
        }
    }

    /** Puts [player] in the player area; it becomes the presenter the settings and picture in picture act on. */
    private fun showPlayer(player: app.player2.BasePlayerFragment) {
        view?.findViewById<View>(R.id.content_fip_player)?.visibility = View.VISIBLE
        presenter = player
        player.setPlayerListener(this)
        childFragmentManager.beginTransaction().replace(R.id.content_fip_player, player, TAG_PLAYER).commit()
    }

    /** Plays [item] of [details] (a VOD, an episode, a content of a pack) in the player area. */
    private fun play(details: ContentDetails?, item: PlayableItem, info: Gen8SerieInfo?) {
        showPlayer(VodPlayerFragment().apply { arguments = VodPlayerFragment.createArgs(details, item, info) })
    }

    /** Called by the live player when its restart mode changes (restarting the programme or back to live). */
    fun setRestartState(restarting: Boolean) {
        restartState = restarting
    }

    /** Called by the zapping list: hides the details while the list covers them. */
    fun setHidden(hidden: Boolean) {
        view?.findViewById<View>(R.id.content_fip_details)?.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
    }

    // Player ------------------------------------------------------------------------------------

    override fun onPipEntered() {
        view?.findViewById<View>(R.id.content_fip_details)?.visibility = View.GONE
    }

    override fun onFullscreenEntered() {
        view?.findViewById<View>(R.id.content_fip_details)?.visibility = View.GONE
    }

    override fun onFullscreenExited() {
        view?.findViewById<View>(R.id.content_fip_details)?.visibility = View.VISIBLE
    }

    // Details -----------------------------------------------------------------------------------

    /** The live "watch" button: plays the channel of the programme. */
    override fun onWatchClicked() {
        channel?.let { showPlayer(PlayerFragment().apply { arguments = PlayerFragment.buildArgs(program, it, thematic) }) }
    }

    /** The trailer of the content. */
    override fun onDetailsLoaded() {
        val details = detailViewModel.contentDetails ?: return
        detailViewModel.observeMediaStreams(null, details.trailers).observe(viewLifecycleOwner) { result ->
            if (result is com.dalrera.android.services.common.api.data.DataResult.Success<*>) {
                showPlayer(VodPlayerFragment().apply { arguments = VodPlayerFragment.createStreamArgs(result.result as MediaStream) })
            }
        }
    }

    override fun onRefresh() {
        detailViewModel.loadContentDetails()
        detailViewModel.loadContentInfo()
    }

    override fun onBroadcastRecordChanged(broadcastOnItem: Gen8BroadcastOnItem, broadcastRecordStatus: RecordFeatureState) {
        detailViewModel.postRefreshTime()
        record(broadcastOnItem.epgId, broadcastOnItem.diffusionId, broadcastOnItem.startDate, broadcastOnItem.endDate, broadcastRecordStatus)
    }

    /**
     * The record button. A recordable programme is recorded with the line's default margins when
     * "record in one click" is on, else through the creation sheet (margins); a scheduled or
     * running recording opens its actions sheet.
     */
    private fun record(epgId: String, diffusionId: String?, startMs: Long, endMs: Long, status: RecordFeatureState) {
        val programStatus = (status as? RecordFeatureState.FeatureAvailable)?.recordProgramStatus ?: return
        val record = programStatus.record
        when {
            programStatus.status == RecordProgramStatus.Status.PROGRAM_RECORDABLE -> {
                val dto = CreateRecordDto(epgId, diffusionId, program?.plurimediaId, startMs, endMs, programName ?: program?.title, startMs, endMs)
                if (recordInOneClick) {
                    recordViewModel.createRecord(dto, true).observe(viewLifecycleOwner, ::showRecordResult)
                } else {
                    RecordCreateDialog.newInstance(dto.title ?: "", channel?.title ?: "", dto, this).show(childFragmentManager, TAG_RECORD_CREATE)
                }
            }
            record != null && (programStatus.status == RecordProgramStatus.Status.RECORD_SCHEDULED ||
                programStatus.status == RecordProgramStatus.Status.RECORD_RECORDING) -> {
                actionRecord = record
                RecordActionBottomDialog.newInstance(record, this, false).show(childFragmentManager, TAG_RECORD_ACTIONS)
            }
        }
    }

    /** The creation sheet's choice: the recording with the margins chosen there. */
    override fun onCreateRecord(configuration: CreateRecordDto) {
        recordViewModel.createRecord(configuration, false).observe(viewLifecycleOwner, ::showRecordResult)
    }

    /** A refused recording (quota full, margins not allowed...) is told in a dialog. */
    private fun showRecordResult(result: DataResult<*>) {
        if (result !is DataResult.Failure<*>) return
        val message = ErrorMessageMapper.getErrorMessage(result.error as DataError<*>)?.takeIf { it.isNotEmpty() }
            ?: recordViewModel.getStatusMessage(requireContext())
        ConfirmDialog.createWithOk(requireContext(), getString(R.string.error_title), message, getString(android.R.string.ok)).show()
    }

    /** An action of the recording's actions sheet: stop, delete, keep or change its margins. */
    override fun onActionSelected(action: RecordProgramAction) {
        val record = actionRecord ?: return
        val programStart = record.beginTimestamp + record.beginMargin
        val programEnd = record.endTimestamp - record.endMargin
        when (action) {
            RecordProgramAction.STOP -> recordViewModel.stopRecord(record).observe(viewLifecycleOwner, ::showRecordResult)
            RecordProgramAction.DELETE -> recordViewModel.updateRecordTiming(record, programStart, programEnd).observe(viewLifecycleOwner, ::showRecordResult)
            RecordProgramAction.KEEP -> recordViewModel.fetchRecord(record).observe(viewLifecycleOwner, ::showRecordResult)
            RecordProgramAction.UPDATE -> RecordUpdateDialog.newInstance(UpdateRecordDto.fromRecord(record)).show(childFragmentManager, TAG_RECORD_UPDATE)
            else -> Unit
        }
    }

    override fun onDismissed(clicked: Boolean) {
        actionRecord = null
    }

    /** Watch one of the ways the content is offered to the line (rented, bought, subscribed, replay). */
    override fun onPlayableItemsClicked(playableItems: List<*>) {
        val item = playableItems.filterIsInstance<PlayableItem>().firstOrNull() ?: return
        play(detailViewModel.contentDetails, item, seriesInfo)
    }

    override fun onOptionsChanged(options: Gen8ContentOptions?) {
        contentOptions = options
    }

    /** The reminder button of a broadcast to come with no reminder yet: a reminder at its start. */
    override fun onBroadcastSelected(broadcastOnItem: Gen8BroadcastOnItem) {
        detailViewModel.postRefreshTime()
        val title = programName ?: program?.title ?: broadcastOnItem.channelTitle
        reminderViewModel.setReminder(broadcastOnItem.diffusionId, broadcastOnItem.epgId, broadcastOnItem.serviceId, title, broadcastOnItem.channelTitle, broadcastOnItem.startDate, broadcastOnItem.endDate)
            .observe(viewLifecycleOwner) { result -> (result as? com.dalrera.android.services.common.api.data.DataResult.Failure)?.let { onError(it.error as? ScheduleError) } }
    }

    override fun onError(error: ScheduleError?) {
        error?.let { showMessage(getString(R.string.schedule_error_message)) }
    }

    /** The download button of the detail: the content is downloaded in one of the ways it is offered. */
    override fun onPlayableItemsChanged(playableItems: List<*>?) {
        detailViewModel.postProgressTime()
        chooseDownload(detailViewModel.contentDetails, downloadViewModel.filterDownloadable(playableItems.orEmpty().filterIsInstance<PlayableItem>()), seriesInfo)
    }

    /** A single downloadable item is downloaded; among several, the one chosen in the playable item sheet is. */
    private fun chooseDownload(details: ContentDetails?, items: List<PlayableItem>, info: Gen8SerieInfo?) {
        if (details == null || items.size < 2) return items.firstOrNull()?.let { download(details, it, info) } ?: Unit
        SelectPlayableItemDialogFragment(details, ArrayList(items), info, false, object : SelectionListener {
            override fun onItemSelected(contentDetail: ContentDetails, playableItem: PlayableItem) =
                onItemSelectedInSerie(contentDetail, playableItem, info)

            override fun onItemSelectedInSerie(contentDetail: ContentDetails, playableItem: PlayableItem, info: Gen8SerieInfo?) {
                (childFragmentManager.findFragmentByTag(TAG_PLAYABLE_ITEMS) as? SelectPlayableItemDialogFragment)?.dismiss()
                download(contentDetail, playableItem, info)
            }
        }).show(childFragmentManager, TAG_PLAYABLE_ITEMS)
    }

    /**
     * Downloads [item] of [details]: its entitlement, then its stream, which is prepared to learn
     * its qualities; the quality sheet lists them (loading first) and the one chosen is queued.
     */
    private fun download(details: ContentDetails?, item: PlayableItem, info: Gen8SerieInfo?) {
        val optionId = item.option?.productId ?: return
        downloadOptionId = optionId
        detailViewModel.markInProgress(optionId)
        detailViewModel.observePurchaseOffer(item).observe(viewLifecycleOwner) { offer ->
            val entitlementId = (offer as? com.dalrera.android.services.common.api.data.DataResult.Success<*>)?.result as? String
                ?: return@observe detailViewModel.markNone(optionId)
            val content = detailViewModel.toMediaContent(details, item.store, item.option?.findPlayableOffer()?.offerId, item.option?.productId, info)
            detailViewModel.observeEntitlementPurchase(content, item, entitlementId).observe(viewLifecycleOwner) { result ->
                val stream = (result as? com.dalrera.android.services.common.api.data.DataResult.Success<*>)?.result as? MediaStream
                    ?: return@observe detailViewModel.markNone(optionId)
                downloadViewModel.prepareDownload(stream).observe(viewLifecycleOwner) { qualities ->
                    if (qualities == null) return@observe detailViewModel.markNone(optionId)
                    (childFragmentManager.findFragmentByTag(TAG_DOWNLOAD_QUALITY) as? DownloadQualityDialogFragment)?.setDownloadMediaQualities(qualities)
                        ?: DownloadQualityDialogFragment().apply { arguments = DownloadQualityDialogFragment.newInstance(stream, qualities) }
                            .showNow(childFragmentManager, TAG_DOWNLOAD_QUALITY)
                }
            }
        }
    }

    /** The quality chosen in the sheet: the download is queued. */
    override fun onQualitySelected(mediaStream: MediaStream, downloadQuality: DownloadMediaQuality) {
        (childFragmentManager.findFragmentByTag(TAG_DOWNLOAD_QUALITY) as? DownloadQualityDialogFragment)?.dismiss()
        downloadViewModel.queueDownload(DownloadPlaceholder.secondary, mediaStream, downloadQuality)
        downloadOptionId?.let { detailViewModel.markNone(it) }
    }

    /** The quality sheet closed without a choice. */
    override fun onDetached(mediaStream: MediaStream) {
        downloadOptionId?.let { detailViewModel.markNone(it) }
    }

    /** The reminder button of a broadcast whose reminder is set: the reminder is removed. */
    override fun onBroadcastFocused(broadcastOnItem: Gen8BroadcastOnItem) {
        detailViewModel.postRefreshTime()
        reminderViewModel.observeReminderSet(broadcastOnItem.diffusionId, broadcastOnItem.startDate).observe(viewLifecycleOwner) { }
    }

    /** Rent or buy: the offer selection of the content, whose options are read again once it succeeds. */
    override fun onRentPurchaseOptions(rentPurchaseOptions: List<*>?, selectionMode: Boolean, expanded: Boolean) {
        val details = detailViewModel.contentDetails ?: return
        val offers = rentPurchaseOptions?.filterIsInstance<app.vod.offer.ContentOptionGroup>().orEmpty().toOfferItemModels(requireContext())
        if (offers.isEmpty()) return
        (activity as? ContentNavigator)?.showOfferSelection(
            SelectOfferVODFragment.buildArguments(details, offers),
            object : SelectOfferVODFragment.OfferSelectionListener {
                override fun onOfferAccepted(gen8ContentOptions: Gen8ContentOptions, contentId: String) {
                    contentOptions = gen8ContentOptions
                    detailViewModel.loadContentInfo()
                }
            }
        )
    }

    override fun onProgramRecordStatus(program: Program, programRecordStatus: RecordFeatureState) {
        detailViewModel.postRefreshTime()
        record(program.channelEpgId, program.idKey, program.startDateMs, program.endDateMs, programRecordStatus)
    }

    override fun onSynopsisClicked() {
        showFullSynopsis = !showFullSynopsis
    }

    /** An option of the TV options catalogue that includes the content. */
    override fun onSiCodeClicked(siCode: String, promotedTo: String?) {
        (activity as? ChannelNavigator)?.showCatalog()
    }

    /** A channel that shows the content. */
    override fun onChannelEpgIdsClicked(channelEpgIds: List<*>?, promotedTo: String?) {
        val epgId = channelEpgIds?.filterIsInstance<String>()?.firstOrNull() ?: return
        (activity as? ChannelNavigator)?.showChannelOption(promotedTo ?: "", epgId)
    }

    override fun onEpisodesRequested() {
        detailViewModel.postProgressTime()
    }

    override fun onMediaDownloadClicked(mediaDownload: DownloadItem) {
        onDownload(mediaDownload)
    }

    /** Adds the content to the favourites, or takes it out. */
    override fun onFollowChanged(toggled: Boolean) {
        val details = detailViewModel.contentDetails ?: return
        val data = if (toggled) {
            favoritesViewModel.contentLiveData(details.id, details.groupId, details.universe)
        } else {
            favoritesViewModel.contentStatusLiveData(details.id, details.groupId, details.universe)
        }
        data.observe(viewLifecycleOwner) { }
    }

    // Similar contents and episodes -------------------------------------------------------------

    override fun onContentClicked(content: Content?) {
        content?.let { (activity as? ContentNavigator)?.onContentAction(it) }
    }

    override fun onDownload(mediaDownload: DownloadItem) {
        (activity as? app.download.ui2.DownloadNavigator)?.showDownloads()
    }

    override fun onFipEpisodesWatchAction(episode: ContentDetails, genContentOption: Gen8ContentOptions?) {
        val item = genContentOption?.playableItems?.firstOrNull() ?: return
        play(episode, item, seriesInfo)
    }

    /** The download icon of an episode (EpisodesAdapter's download request): the episode is downloaded. */
    override fun onPlayableItems(playableItems: List<PlayableItem>, episode: ContentDetails, info: Gen8SerieInfo?) {
        chooseDownload(episode, downloadViewModel.filterDownloadable(playableItems), info)
    }

    override fun onEpisodeAction(episode: ContentDetails, serieInfo: Gen8SerieInfo?) {
        (activity as? ContentNavigator)?.showVodDetail(episode, universe, serieInfo)
    }

    // Live player -------------------------------------------------------------------------------

    /** A channel chosen in the player (zapping): its detail replaces this one. */
    override fun onChannelClicked(channel: Channel, program: Program?) {
        this.channel = channel
        this.program = program
        (activity as? ChannelNavigator)?.setChannelProgram(channel, program)
        (presenter as? PlayerFragment)?.setSelectedChannelAndProgram(channel, program)
        detailViewModel.selectedContent = ContentDetailViewModel.ContentDetailData(program?.plurimediaId, Universe.AGGREGATE, channel, program, null)
        detailViewModel.loadContentDetails()
        detailViewModel.loadContentInfo()
    }

    override fun onThematicChanged(thematic: ChannelThematic) {
        this.thematic = thematic
        detailViewModel.thematic = thematic
        detailViewModel.saveThematic(thematic)
    }
}
