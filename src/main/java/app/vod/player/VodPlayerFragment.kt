/*
 * Plays on-demand video into the player supplied by BasePlayerFragment, either from a MediaStream
 * passed in the arguments or from a PlayableItem with its ContentDetails. On the item path,
 * observePurchaseOffer yields a stream URL, loadPlayback turns it into a MediaStream through
 * observeSerieInfo, and handlePlaybackResult starts playback and then calls fetchDetails to look
 * up a next episode or pack item. The start offset comes from savedPosition, captured in onPause,
 * or else from the continue-watching record that playbackObserver stores in progressInfo.
 * cancelHideControls keeps the seek bar in step with the player and fires the next-episode
 * callback once per stream near its end. The ViewModel comes from the parent fragment's store, so
 * this fragment must be hosted as a child fragment.
 */
package app.vod.player

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.core.os.BundleCompat
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import base.ResourceAnimations
import app.base.ResourceIds
import app.base.ViewIds
import app.content.ApiError
import app.content.ContinueWatching
import app.core.AnalyticsEvents
import app.core.NetworkUtils
import app.download.DownloadItem
import app.episodes.EpisodeListFragment
import app.episodes.EpisodesAdapter
import app.extension.getItemImageUrl
import app.extension.getPackOfferTitle
import app.extension.formatDuration
import app.fip.ContentDetailViewModel
import app.player2.BasePlayerFragment
import app.player2.PlayerOverlay
import app.product.Gen8ContentOptions
import app.track.language.TrackLanguageResolver
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Season
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import episode.seasons.EpisodeToolbar
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

/**
 * Episode-list callbacks are forwarded unchanged to episodesListener, except season selection,
 * which only updates seriesInfo in place.
 */
@OptIn(UnstableApi::class)
class VodPlayerFragment :
    BasePlayerFragment(),
    EpisodesAdapter.EpisodeActionListener,
    EpisodeToolbar.OnSeasonSelectedListener {

    companion object {
        private val logger = LoggerFactory.getLogger(
            VodPlayerFragment::class.java
        )

        /**
         * Every key is put even when its value is null, so each containsKey check in readArguments
         * passes and the matching field is set to null.
         */
        fun createArgs(
            detail: ContentDetails?,
            item: PlayableItem?,
            info: Gen8SerieInfo?
        ): Bundle {
            return Bundle().apply {
                putParcelable("bkp_pi", item)
                putParcelable("bkp_content_detail", detail)
                putSerializable("bks_series_info", info)
            }
        }

        /**
         * Holds only the stream key, so onViewCreated and playContent() take the direct
         * startPlaybackFromStream path and skip the URL lookup.
         */
        fun createStreamArgs(mediaStream: MediaStream): Bundle {
            return Bundle().apply {
                putSerializable("bks_mediastream", mediaStream)
            }
        }
    }

    private var contentDetail: ContentDetails? = null
    /**
     * Stream handed in through the arguments; while non-null it takes precedence over the item and
     * URL path. The stream actually playing is tracked separately in mediaStream.
     */
    private var mediaStream2: MediaStream? = null
    private var playableItem: PlayableItem? = null
    /**
     * Set only by a successful purchase-offer result; loadPlayback returns early until it is
     * present.
     */
    private var streamUrl: String? = null
    /**
     * Next episode or pack item found by fetchDetails. It is cleared at the start of each fetch,
     * so a stale item is never offered, and it feeds both onFavoriteClick and the near-end
     * callback.
     */
    private var fullDetails: ContentDetails? = null
    /**
     * While true, cancelHideControls stops writing the player position into the seek bar, so it
     * does not fight the user's drag.
     */
    private var seeking: Boolean = false
    /**
     * Kept so playbackObserver can be removed from the previous source before re-observing and
     * when the view is destroyed.
     */
    private var detailsSource: LiveData<ContinueWatching?>? = null
    private var progressInfo: ContinueWatching? = null
    private var episodesFragment: EpisodeListFragment? = null
    private var seriesInfo: Gen8SerieInfo? = null
    /**
     * Reset whenever a new stream starts playing; once set, isNearEnd stays false for that stream.
     */
    private var nextTriggered: Boolean = false
    /**
     * Captured in onPause. Any value above zero wins over the continue-watching offset, and it is
     * cleared once used.
     */
    private var savedPosition: Long? = null
    private val seekListener = PlayerSeekListener()

    /**
     * Resolved on first use rather than at construction, because requireParentFragment throws
     * unless the fragment is attached as a child of another fragment.
     */
    private val viewModelOwner by lazy(LazyThreadSafetyMode.NONE) {
        requireParentFragment()
    }

    /**
     * Uses the parent's store, so this fragment shares one ContentDetailViewModel instance with
     * the parent. Creation extras come from the parent's defaults when it provides them, otherwise
     * they are empty.
     */
    private val viewModelLazy: Lazy<ContentDetailViewModel> = createViewModelLazy(
        ContentDetailViewModel::class,
        {
            viewModelOwner.viewModelStore
        },
        {
            val owner = viewModelOwner
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        },
        {
            ContentDetailViewModel.factory
        }
    )
    private val viewModel: ContentDetailViewModel
        get() = viewModelLazy.value

    /**
     * State of the application-wide player this fragment plays into: ready while it holds a
     * loaded stream, which is then neither requested nor restarted again.
     */
    private val playerStateViewModel: PlayerState
        get() = PlayerState(mediaPlayer?.currentState == Player.STATE_READY)

    /**
     * Built fresh on every read of playerStateViewModel, so isReady always reflects the player's
     * current state.
     */
    private class PlayerState(val isReady: Boolean)

    // True within the last 15 seconds of the stream currently playing, once per stream
    private fun isNearEnd(duration: Long, progress: Long, currentStream: MediaStream?): Boolean {
        // Example: with duration 600000 and progress 586000, 14000 ms remain, which is within the
        // 15000 limit, so the result is true; at 584000, 16000 remain and the result is false. A
        // duration of 0 never qualifies.
        return duration > 0L &&
            duration - progress <= 15000.0f &&
            !nextTriggered &&
            mediaStream == currentStream
    }

    /**
     * The old observer is removed before the early return, so clearing contentDetail also stops
     * progress updates from the previous content. observeEpisodes may return null, in which case
     * nothing is observed.
     */
    private fun observeContentDetails() {
        detailsSource?.removeObserver(playbackObserver)
        val detail = contentDetail ?: return
        val operation = viewModel.observeEpisodes(
            detail.id,
            detail.groupId
        )
        detailsSource = operation
        operation?.observe(viewLifecycleOwner, playbackObserver)
    }

    private fun observePlayableItem() {
        val item = playableItem ?: return
        val offer = viewModel.observePurchaseOffer(item)
        // Each call adds another observer on the returned LiveData, so every result reaches
        // handleUrlResult.
        offer.observe(viewLifecycleOwner, ::handleUrlResult)
    }

    /**
     * A success is treated as the stream URL and immediately drives loadPlayback.
     */
    private fun handleUrlResult(state: DataResult<*>) {
        when (state) {
            is DataResult.Success -> {
                streamUrl = state.result as String
                loadPlayback()
            }
            is DataResult.Failure -> {
                val err = state.error as DataError<*>
                // Only web-service errors get a reaction: a max-device error hands off to the
                // ViewModel's navigation, and any other one shows the network message. Other
                // failure kinds are ignored.
                if (err is DataError.WsError<*>) {
                    val apiError = err.wsError
                    if (apiError is ApiError.MaxDeviceError) {
                        viewModel.emitNavigation()
                    } else {
                        showErrorMessage(NetworkUtils.getNetworkMessage(requireContext()))
                    }
                }
            }
        }
    }

    private fun loadPlayback() {
        // A player that already holds a loaded stream is left untouched, so returning to an active
        // playback does not restart it.
        if (playerStateViewModel.isReady) {
            return
        }
        val item = playableItem ?: return
        val url = streamUrl ?: return
        // Null when there is no contentDetail; otherwise it combines the details with the item's
        // store, playable offer ID and product ID.
        val detail = contentDetail?.let { d ->
            viewModel.toMediaContent(
                d,
                item.store,
                item.option?.findPlayableOffer()?.offerId,
                item.option?.productId
            )
        }
        val offer = viewModel.observeSerieInfo(
            detail,
            item,
            url,
            contentDetail?.publicId,
            contentDetail?.duration
        )
        offer.observe(viewLifecycleOwner) { state ->
            handlePlaybackResult(item, state)
        }
    }

    /**
     * Example offsets: savedPosition 42000 gives 42000; savedPosition 0 or null falls back to
     * watchingOffset; with neither, playback starts at 0.
     */
    private fun handlePlaybackResult(item: PlayableItem, state: DataResult<*>) {
        when (state) {
            is DataResult.Success -> {
                val stream = state.result as MediaStream
                mediaPlayer?.let { p ->
                    val offset = savedPosition?.takeIf { it > 0L } ?: progressInfo?.watchingOffset ?: 0L
                    playerView?.let { p.setVideoView(it) }
                    p.playMediaStream(
                        stream,
                        false,
                        false,
                        startPositionMs = offset
                    )
                    // Recording the stream and clearing nextTriggered here is what lets isNearEnd
                    // fire once for this new stream.
                    mediaStream = stream
                    nextTriggered = false
                    savedPosition = null
                    updateMediaInfo()
                }
                // Runs even without a player, so the next-item lookup still happens.
                fetchDetails()
            }
            is DataResult.Failure -> {
                showErrorMessage(NetworkUtils.getNetworkMessage(requireContext()))
                cancelPendingHide()
                val error = state.error as DataError<*>
                // Reports an empty product ID when the item has no option.
                AnalyticsEvents.trackProductError(
                    requireContext(),
                    item.option?.productId ?: "",
                    item.playableContext.toString(),
                    "PLAYER",
                    error
                )
            }
        }
    }

    /**
     * Same start steps as the success branch of handlePlaybackResult, but it does not call
     * fetchDetails, so no next item is looked up on this path.
     */
    private fun startPlaybackFromStream() {
        val stream = mediaStream2 ?: return
        mediaPlayer?.let { p ->
            val offset = savedPosition?.takeIf { it > 0L } ?: progressInfo?.watchingOffset ?: 0L
            playerView?.let { p.setVideoView(it) }
            p.playMediaStream(
                stream,
                false,
                false,
                startPositionMs = offset
            )
            mediaStream = stream
            nextTriggered = false
            savedPosition = null
            updateMediaInfo()
        }
    }

    private fun fetchDetails() {
        val detail = contentDetail ?: return
        fullDetails = null
        val seasonId = detail.seasonId
        // Episodes, recognised by a season ID, ask for the next episode. Otherwise a non-empty
        // pack title asks for the next pack item, and with neither, fullDetails stays null and the
        // favorite button keeps its visibility.
        if (seasonId != null) {
            val res = viewModel.getNextEpisode(
                detail.context,
                detail.id,
                seasonId,
                detail.seriesId
            )
            res.observe(viewLifecycleOwner, ::handleDetailsResult)
        } else {
            val offer = playableItem?.let { item ->
                item.getPackOfferTitle()
            }
            if (!offer.isNullOrEmpty()) {
                val res = viewModel.getNextPack(
                    detail.context,
                    detail.id,
                    offer
                )
                res.observe(viewLifecycleOwner, ::handleDetailsResultAlt)
            }
        }
    }

    /**
     * On success the next episode is stored and the favorite button is shown; on failure it is
     * hidden.
     */
    private fun handleDetailsResult(state: DataResult<*>) {
        when (state) {
            is DataResult.Success -> {
                fullDetails = state.result as ContentDetails
                playerUiController?.setFavoriteVisible(true)
            }
            is DataResult.Failure -> {
                playerUiController?.setFavoriteVisible(false)
            }
        }
    }

    /**
     * Same handling as handleDetailsResult, applied to the pack lookup.
     */
    private fun handleDetailsResultAlt(state: DataResult<*>) {
        when (state) {
            is DataResult.Success -> {
                fullDetails = state.result as ContentDetails
                playerUiController?.setFavoriteVisible(true)
            }
            is DataResult.Failure -> {
                playerUiController?.setFavoriteVisible(false)
            }
        }
    }

    /**
     * Does nothing until the player exposes stream stats. It applies the preferred audio and
     * subtitle languages from the continue-watching record and reports each applied language
     * through AnalyticsEvents.trackError with its label.
     */
    private fun updateMediaInfo() {
        mediaPlayer?.let { p ->
            val stats = p.getStreamStats() ?: return
            progressInfo?.let { info ->
                val aLang = info.language
                if (aLang != null) {
                    stats.setAudioTrack(
                        TrackLanguageResolver.createTrack(
                            requireContext(),
                            aLang
                        )
                    )
                    AnalyticsEvents.trackError(
                        requireContext().getString(ResourceIds.audioTrackLabel),
                        aLang
                    )
                }
                val sLang = info.subtitlesLanguage
                if (sLang != null) {
                    stats.setSubtitleTrack(
                        TrackLanguageResolver.createTrack(
                            requireContext(),
                            sLang
                        )
                    )
                    AnalyticsEvents.trackError(
                        requireContext().getString(ResourceIds.subtitleTrackLabel),
                        sLang
                    )
                }
            }
        }
    }

    /**
     * The title is the episodes label for episodes, the pack label when the item has a pack title,
     * and otherwise null. The logo comes from the item's image and the description from the
     * content title. Nothing changes without contentDetail.
     */
    private fun updateControllerInfo() {
        playerUiController?.let { c ->
            val detail = contentDetail ?: return
            val label = if (detail.isEpisode) {
                getString(ResourceIds.episodesLabel)
            } else {
                val item = playableItem
                val pack = if (item != null) item.getPackOfferTitle() else null
                if (pack.isNullOrEmpty()) {
                    null
                } else {
                    getString(ResourceIds.packLabel)
                }
            }
            c.setTitle(label)
            val logoUrl = if (playableItem != null) {
                playableItem!!.getItemImageUrl(requireContext())
            } else {
                null
            }
            c.setLogo(requireContext(), logoUrl)
            c.setDescription(detail.title)
        }
    }

    /**
     * Only keys that are present overwrite fields, so fields keep their earlier values for missing
     * keys.
     */
    private fun readArguments() {
        arguments?.let { args ->
            if (args.containsKey("bkp_pi")) {
                playableItem = BundleCompat.getParcelable(
                    args,
                    "bkp_pi",
                    PlayableItem::class.java
                )
            }
            if (args.containsKey("bkp_content_detail")) {
                contentDetail = BundleCompat.getParcelable(
                    args,
                    "bkp_content_detail",
                    ContentDetails::class.java
                )
            }
            if (args.containsKey("bks_series_info")) {
                seriesInfo = BundleCompat.getSerializable(
                    args,
                    "bks_series_info",
                    Gen8SerieInfo::class.java
                )
            }
            if (args.containsKey("bks_mediastream")) {
                mediaStream2 = BundleCompat.getSerializable(
                    args,
                    "bks_mediastream",
                    MediaStream::class.java
                )
            }
        }
    }

    fun getCurrentPosition(): Long {
        // Returns 0 when there is no player or no timing info.
        return mediaPlayer?.playbackTimeInfo?.getPosition(TimeUnit.MILLISECONDS) ?: 0L
    }

    fun playContent(
        detail: ContentDetails?,
        item: PlayableItem
    ) {
        hideOverlays()
        // && binds tighter than ||, so this reloads when both the details and the item differ, or
        // whenever isPlaybackNormal() is true. Changing only the item while playback is not normal
        // does nothing.
        if (detail != contentDetail && item != playableItem || isPlaybackNormal()) {
            contentDetail = detail
            playableItem = item
            // Both offsets are cleared, so the new content starts from its own progress record
            // rather than the previous one's.
            progressInfo = null
            savedPosition = null
            mediaPlayer?.stop()
            showErrorMessage(null)
            showProgressBar()
            updateControllerInfo()
            observeContentDetails()
            observePlayableItem()
        }
    }

    /**
     * Positions and durations in milliseconds are truncated to Int for the seek bar.
     */
    override fun cancelHideControls() {
        super.cancelHideControls()
        if (!seeking) {
            val p = mediaPlayer
            val pos = p?.contentPosition ?: 0L
            val dur = p?.contentDuration ?: 0L
            val stream = p?.currentStream
            playerUiController?.getSeekBar()?.let { sb ->
                sb.max = dur.toInt()
                sb.progress = pos.toInt()
            }
            // The next-episode callback is skipped during ads, and in that case nextTriggered
            // stays false so it can still fire once the ad ends. Without an ad, nextTriggered is
            // set even when fullDetails is null, so the callback is not retried for this stream.
            if (isNearEnd(dur, pos, stream)) {
                if (!isAdActive) {
                    fullDetails?.let { detail ->
                        currentPlayerListener?.onNextEpisodeStart(detail)
                    }
                    nextTriggered = true
                }
            }
        }
        // Reposts hideControlsRunnable one second later, but only while the fragment is attached and
        // not stopped.
        if (isAdded && !isStopped) {
            mainHandler.postDelayed(
                hideControlsRunnable,
                1000L
            )
        }
    }

    /**
     * Uses the same stream-first precedence as onViewCreated.
     */
    override fun playContent() {
        if (mediaStream2 != null) {
            startPlaybackFromStream()
        } else {
            loadPlayback()
        }
    }

    override fun resetPlayerUi() {
        mediaPlayer?.let { p ->
            p.player?.let { pl ->
                val dur = pl.duration
                // Shows the underlying player's duration, formatted, as the right-hand time text.
                val text = dur.formatDuration()
                playerUiController?.getRightTimeText()?.text = text
            }
        }
    }

    /**
     * Shows the episode list with the series info for episodes, or with the pack title for packs.
     * Content that is neither shows no overlay, and super.showOverlays is not called.
     */
    override fun showOverlays() {
        contentDetail?.let { detail ->
            val item = playableItem
            val pack = if (item != null) item.getPackOfferTitle() else null
            if (detail.isEpisode) {
                // Removes any list already shown before a new one is committed into the same
                // container.
                if (episodesFragment != null) {
                    hideOverlays()
                }
                super.showOverlays()
                val fragment = EpisodeListFragment().apply {
                    arguments = EpisodeListFragment.createArgs(true, seriesInfo)
                }
                episodesFragment = fragment
                fragment?.let { f ->
                    childFragmentManager.beginTransaction()
                        .setCustomAnimations(ResourceAnimations.enter, -1)
                        .replace(ViewIds.episodesContainer, f)
                        .commit()
                }
            } else if (!pack.isNullOrEmpty()) {
                if (episodesFragment != null) {
                    hideOverlays()
                }
                super.showOverlays()
                val fragment = EpisodeListFragment().apply {
                    arguments = EpisodeListFragment.createPackArgs(true, pack)
                }
                episodesFragment = fragment
                fragment?.let { f ->
                    childFragmentManager.beginTransaction()
                        .setCustomAnimations(ResourceAnimations.enter, -1)
                        .replace(ViewIds.episodesContainer, f)
                        .commit()
                }
            }
        }
    }

    /**
     * Does nothing until fetchDetails has found a next item; otherwise it asks the listener to
     * load it.
     */
    override fun onFavoriteClick() {
        fullDetails?.let { detail ->
            currentPlayerListener?.onNextEpisodeLoad(detail)
        }
    }

    /**
     * Mutates the shared seriesInfo only; no new list or playback is requested.
     */
    override fun onSeasonSelected(season: Season) {
        seriesInfo?.seasonId = season.id
        seriesInfo?.setSeasonInfo(season.title, season.sequence)
    }

    override fun onDownload(mediaDownload: DownloadItem) {
        episodesListener?.onDownload(mediaDownload)
    }

    override fun onFipEpisodesWatchAction(
        episode: ContentDetails,
        options: Gen8ContentOptions?
    ) {
        episodesListener?.onFipEpisodesWatchAction(episode, options)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ensures playbackObserver is detached from detailsSource when the view is destroyed.
        detailsSource?.removeObserver(playbackObserver)
    }

    /**
     * The position is captured before super.onPause, and the next start uses it in preference to
     * the stored progress.
     */
    override fun onPause() {
        mediaPlayer?.let { p ->
            savedPosition = p.playbackTimeInfo.getPosition(TimeUnit.MILLISECONDS)
        }
        super.onPause()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because every following step reads the fields it fills.
        readArguments()
        playerUiController?.setSeekMode(PlayerOverlay.SeekMode.VOD)
        playerUiController?.setSeekListenersWithFlag(seekListener, seekListener, false)
        updateControllerInfo()
        observeContentDetails()
        if (mediaStream2 != null) {
            startPlaybackFromStream()
        } else {
            // When the player is already ready, the purchase offer is not requested and
            // loadPlayback returns at once, so current playback continues.
            if (!playerStateViewModel.isReady) {
                observePlayableItem()
            }
            loadPlayback()
        }
    }

    override fun onPlayableItems(
        items: List<PlayableItem>,
        detail: ContentDetails,
        info: Gen8SerieInfo?
    ) {
        episodesListener?.onPlayableItems(
            items,
            detail,
            info
        )
    }

    override fun onEpisodeAction(
        episode: ContentDetails,
        info: Gen8SerieInfo?
    ) {
        episodesListener?.onEpisodeAction(
            episode,
            info
        )
    }

    override fun hideOverlays() {
        super.hideOverlays()
        episodesFragment?.let { f ->
            if (f.isAdded) {
                childFragmentManager.beginTransaction()
                    .remove(f)
                    .commit()
            }
        }
        episodesFragment = null
    }

    // Stops observing after the first non-null progress and resumes playback from it
    private val playbackObserver = object : Observer<ContinueWatching?> {
        // It detaches itself after the first non-null record, so later progress updates are
        // ignored; null values keep it observing.
        override fun onChanged(value: ContinueWatching?) {
            if (value != null) {
                detailsSource?.removeObserver(this)
            }
            progressInfo = value
            mediaPlayer?.let { p ->
                if (p.isPlaying) {
                    val offset = progressInfo?.watchingOffset ?: 0L
                    if (offset > 0L) {
                        p.seekTo(offset)
                    }
                    updateMediaInfo()
                }
            }
        }
    }

    /**
     * Drives manual seeking from the overlay's seek bar and keeps the controller visible while the
     * user drags.
     */
    private inner class PlayerSeekListener :
        SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener {

        private var lastProgress: Int = 0

        override fun onProgressChanged(
            seekBar: SeekBar,
            progress: Int,
            fromUser: Boolean
        ) {
            // Updates the left time text on every change, including during a drag, with the bar's
            // value formatted as milliseconds.
            val text = progress.toLong().formatDuration()
            playerUiController?.getLeftTimeText()?.text = text
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            seeking = true
            lastProgress = seekBar.progress
            // A timeout of 0 stops the player view from hiding its controller automatically while
            // the bar is held.
            binding?.playerView?.controllerShowTimeoutMs = 0
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seeking = false
            playerUiController?.finishSeek()
            // The bar's value is in milliseconds, matching what cancelHideControls writes into it.
            mediaPlayer?.seekTo(seekBar.progress.toLong())
            // Restores automatic hiding of the controller after 5000 ms.
            binding?.playerView?.controllerShowTimeoutMs = 5000
        }

        override fun onTouch(
            v: View,
            event: MotionEvent
        ): Boolean {
            // Returning true consumes the touch when there is no player, so the bar cannot be
            // dragged.
            return mediaPlayer == null
        }
    }
}
