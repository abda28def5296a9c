/*
 * Plays live TV channels through a view model shared with the activity. A selection published on
 * selectedChannelState goes through startPlayback and loadChannel, which observe a stream result.
 * A successful result updates the restart data, re-runs ProgressUpdater and queues a PendingStream
 * that starts the player 200 ms later. The current program is kept up to date in two ways: by
 * observing the bound channel's program LiveData, which posts Handler message 1 after the program
 * ends, and by ProgressUpdater, which asks the EPG for the program at the playback time. The flags
 * seeking, restartProgram and seekInProgress decide which seek mode updateControls shows on the
 * overlay.
 */
package app.livetv

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import app.base.ColorResources
import app.base.Drawables
import app.base.ResourceIds
import app.base.ResourceIdsGroupW
import app.contentdetail.ContentFipFragment
import app.extension.formatTime
import app.extension.getColorImageUrlForContext
import app.browse.ChannelContent
import app.browse.MultiDrmPlayback
import app.core.ActivityUtils
import app.core.AnalyticsEvents
import app.cyneren.ChannelListener
import app.guide.toolbar.GuideToolbarPresenter
import app.player2.BasePlayerFragment
import app.player2.PlayerOverlay
import app.core.NetworkUtils
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import java.util.concurrent.TimeUnit
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import notification.NotificationConfig

@OptIn(markerClass = [UnstableApi::class])
open class PlayerFragment : BasePlayerFragment(),
    ChannelListener, GuideToolbarPresenter.ToolbarListener {

    /**
     * Scoped to the activity, so the channel selection, the channel list and the EPG data are
     * shared with other fragments of the activity and outlive this fragment's view.
     */
    private val playerViewModel by viewModels<LiveTvViewModel>(
        ownerProducer = { requireActivity() },
        factoryProducer = { LiveTvViewModel.factory }
    )
    /**
     * Also scoped to the activity; notices added here are shown by whatever observes this view
     * model, not by this fragment.
     */
    private val notificationViewModel by viewModels<NotificationViewModel>(
        ownerProducer = { requireActivity() },
        factoryProducer = { NotificationViewModel.getFactory() }
    )

    private val streamObserver = StreamObserver()
    /**
     * Program LiveData observed by the observer that playChannel creates; it is replaced, and the
     * old observer removed, on each playChannel call.
     */
    private var programData: LiveData<Program?>? = null
    /**
     * Program LiveData of the bound channel. Its observer calls updateProgram and schedules the
     * refresh that runs when the program ends.
     */
    private var channelProgramData: LiveData<Program?>? = null
    /**
     * Stream result of the most recent loadChannel. Observers are removed before it is replaced,
     * so only the latest request reaches streamObserver.
     */
    private var streamData: LiveData<DataResult<MultiDrmPlayback>>? = null

    /**
     * Channel asked for by playChannel but not yet bound. onPreviousClick and onNextClick step
     * from it first, so repeated presses move on from the last requested channel instead of the
     * one still playing.
     */
    private var pendingChannel: Channel? = null

    private var currentProgram: Program? = null
    private var currentChannel: Channel? = null
    private var channelThematic: ChannelThematic? = null

    /**
     * True when playback is away from the live edge (restart, start-over seek, or a drag that
     * ended off the secondary progress); it selects the seek mode and decides how a stream failure
     * is reported.
     */
    private var seeking = false

    private var savedProgram: Program? = null
    /**
     * Position in ms saved by onPause. computeSeekPosition returns it once and then sets it to -1,
     * so later streams start at the default position.
     */
    private var savedPosition: Long = 0
    /**
     * Program being replayed from its start; non-null means restart mode. In that mode bindChannel
     * does not observe the channel's live program, and loadChannel can ask for a stream for a
     * program.
     */
    private var restartProgram: Program? = null

    private var controlsFragment: MiniGuideFragment? = null
    private lateinit var lastEpgUpdateObserver: Observer<Long?>
    private lateinit var mLastPlayedChannelLiveData: MutableLiveData<Channel?>
    private lateinit var mLastPlayedChannelObserver: Observer<Channel?>

    /**
     * True while the user drags the seek bar, so cancelHideControls does not move the bar under
     * the finger.
     */
    private var seekInProgress = false
    /**
     * True from onViewCreated until onResume; playContent does nothing while it is set.
     */
    private var resumePending = true
    private val seekListener = SeekListener()
    private val progressHelper = RestartSeekBarDelegate()

    private val progressUpdater = ProgressUpdater()
    /**
     * Message 1 fetches the current program of currentChannel again and observes it in place of
     * the old LiveData. channelProgramObserver posts the message after a program ends; bindChannel
     * and onDestroyView remove it. Any other message is reported as unhandled.
     */
    private val handler: Handler = Handler(Looper.getMainLooper(), Handler.Callback {
        if (it.what == 1) {
            currentChannel?.let { channel ->
                channelProgramData?.removeObservers(viewLifecycleOwner)
                val program = playerViewModel.getCurrentProgram(channel)
                channelProgramData = program
                if (program != null) {
                    program.observe(viewLifecycleOwner, channelProgramObserver)
                }
            }
            true
        } else {
            false
        }
    })

    /**
     * Each new selection from the view model starts playback; its autoPlay flag is passed as the
     * restart argument.
     */
    private var playStateObserver = Observer<LiveTvViewModel.ChannelSelection> { livePlay ->
        startPlayback(livePlay.channel, livePlay.program, livePlay.autoPlay)
    }

    /**
     * Example: for a program ending at 10:00:00 and a current time of 09:59:00, the refresh
     * message is delayed by 61000 ms, one second after the end.
     */
    private val channelProgramObserver = Observer<Program?> { program ->
        updateProgram(program)
        if (program != null) {
            // Refresh the program once the current one has ended
            handler.sendEmptyMessageDelayed(1, program.endDateMs + 1000L - System.currentTimeMillis())
        }
    }

    /**
     * Turns the stream result into playback or an error. It is observed only through streamData,
     * which loadChannel sets.
     */
    private inner class StreamObserver : Observer<DataResult<MultiDrmPlayback>> {
        override fun onChanged(value: DataResult<MultiDrmPlayback>) {
            // Results that arrive after the fragment is detached are ignored, so requireContext
            // below cannot throw.
            if (isAdded) {
                when (value) {
                    is DataResult.Success -> {
                        val data = value.result
                        if (data.isLiveRestart()) {
                            showRestartNotice(true)
                        }
                        // applyRestart runs before the ProgressUpdater post because the updater
                        // reads progressHelper's current program and live state. The stream is
                        // queued, not started, so a quick channel change can still cancel it.
                        applyRestart(data)
                        binding?.playerLayout?.post(progressUpdater)
                        scheduleStream(data.multiDrmMediaStream)
                        playMediaStream(data.multiDrmMediaStream)
                        toggleFavoriteChannel()
                    }
                    is DataResult.Failure -> {
                        // A failure while away from live drops back to the live seek state and
                        // reports a restart error; any other failure shows the network message.
                        if (seeking) {
                            seeking = false
                            updateControls()
                            showRestartErrorNotice()
                        } else {
                            showErrorMessage(NetworkUtils.getNetworkMessage(requireContext()))
                        }
                        // Empty when there is no current channel or its serviceId is null.
                        val channelId = currentChannel?.let { it.serviceId ?: "" } ?: ""
                        AnalyticsEvents.trackChannelError(requireContext(), channelId, "PLAYER", value.error as? DataError<*>)
                    }
                }
            }
        }
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(PlayerFragment::class.java)

        /**
         * Builds the arguments of a PlayerFragment for the given program, channel and thematic
         */
        fun buildArgs(program: Program?, channel: Channel?, thematic: ChannelThematic?) : Bundle {
            // The keys must match the ones readArguments looks up.
            val args = Bundle()
            args.putParcelable("bkp_program", program)
            args.putParcelable("bkp_channel", channel)
            args.putParcelable("bkp_channel_thematic", thematic)
            return args
        }
    }

    /**
     * Only keys that are present overwrite the fields; a missing key leaves the current value
     * unchanged.
     */
    private fun readArguments() {

        arguments?.let {
            if (it.containsKey("bkp_program")) {
                savedProgram = BundleCompat.getParcelable(it, "bkp_program", Program::class.java)
            }
            if (it.containsKey("bkp_channel")) {
                currentChannel = BundleCompat.getParcelable(it, "bkp_channel", Channel::class.java)
            }
            if (it.containsKey("bkp_channel_thematic")) {
                channelThematic = BundleCompat.getParcelable(it, "bkp_channel_thematic", ChannelThematic::class.java)
            }
        }
    }

    /**
     * Does not start playback itself. It records the request, drops a queued stream for another
     * channel, and forwards the channel and its current program to a parent ChannelListener on
     * every emission of that program.
     */
    private fun playChannel(channelToPlay: Channel) {
        pendingChannel = channelToPlay
        // Removing the previous observer stops an earlier channel's program updates from reaching
        // the parent.
        programObserver?.let { oldObserver ->
            programData?.removeObserver(oldObserver)
        }
        cancelStaleStream(channelToPlay)
        programData = playerViewModel.getCurrentProgram(channelToPlay)
        programObserver = Observer { program ->
            val parent = parentFragment
            if (parent is ChannelListener) {
                parent.onChannelClicked(channelToPlay, program)
            }
        }

        // The non-null assertion holds because programObserver was assigned just above.
        programData?.observe(viewLifecycleOwner, programObserver!!)
    }

    /**
     * Keeps a queued stream only if it belongs to the new channel, matched by epgId; otherwise the
     * delayed start is cancelled and forgotten.
     */
    private fun cancelStaleStream(newChannel: Channel) {
        val content = pendingStream?.stream?.mediaContent as? ChannelContent
        if (content?.epgId != newChannel.epgId) {
            pendingStream?.let { existing ->
                mainHandler.removeCallbacks(existing)
            }
            pendingStream = null
        }
    }

    /**
     * A null channel only clears the error and description. A channel without access or without a
     * stream shows the unavailable message, but only while no program is known.
     */
    private fun loadChannel(channel: Channel?, program: Program?, restart: Boolean) {
        showErrorMessage(null)
        playerUiController?.setDescription(null)

        if (channel != null && (!channel.isAccess || !channel.isStreamAvailable)) {
            if (currentProgram == null) {
                showErrorMessage(getString(ResourceIds.channel_unavailable_message))
            }
        } else if (channel != null) {
            // check we don't already have a stream being loaded
            streamData?.removeObservers(viewLifecycleOwner)
            cancelStaleStream(channel)

            // A program stream is requested only when a program is given, restart mode is on and
            // restart was asked for. Otherwise the channel's live stream is loaded, with seeking
            // still set if restart mode is on.
            if (program != null && restartProgram != null && restart) {
                seeking = true
                streamData = playerViewModel.getStreamForProgram(channel, program)
                streamData?.observe(viewLifecycleOwner, streamObserver)
            }
            else {
                seeking =  (restartProgram != null)
                streamData = playerViewModel.getChannelDataResult(channel)
                streamData?.observe(viewLifecycleOwner, streamObserver)
            }
            // Called after seeking may have changed, so the overlay mode matches the new request.
            updateControls()
        }
    }

    /**
     * Any non-null EPG update re-runs ProgressUpdater on the layout's message queue; null values
     * are ignored.
     */
    private fun onEpgUpdated(value: Long?) {
        value?.let {
            binding?.playerLayout?.post(progressUpdater)
        }
    }

    /**
     * Called on every global layout. It acts only once: when the bar has a measured width and the
     * helper's thumb offset is still 0.
     */
    private fun onSeekBarLayout(seekBar: AppCompatSeekBar) {
        if (progressHelper.thumbOffset == 0L && seekBar.measuredWidth != 0) {
            progressHelper.setSeekBarWidth(seekBar.measuredWidth)
            progressHelper.updateThumbPosition(
                seekBar,
                playerUiController?.getRightTimeText(),
                playerUiController?.getLeftTimeText()
            )
        }
    }

    /**
     * Clears the current channel before bindChannel so it binds again from scratch. The current
     * program is kept while in restart mode.
     */
    private fun onLastPlayedChanged(channel: Channel) {
        if (restartProgram == null) {
            currentProgram = null
            progressHelper.setProgram(null)
        }
        currentChannel = null
        pendingChannel = null
        cancelHideControls()
        bindChannel(channel)
    }

    /**
     * currentProgram is updated even while an ad plays; the stream is loaded only outside ads, and
     * playContent can start it later from the stored selection.
     */
    private fun startPlayback(channel: Channel?, program: Program?, restart: Boolean) {
        currentProgram = program
        if (mediaPlayer?.isPlayingAd != true) {
            loadChannel(channel, program, restart)
        }
    }

    /**
     * Set the value of the channel and its program and play directly
     */
    fun setSelectedChannelAndProgram(channel: Channel?, program: Program?) {
        // Clearing restartProgram leaves restart mode. Playback starts through the view model
        // selection and playStateObserver, not here.
        restartProgram = null
        savedProgram = program
        currentChannel = channel
        pendingChannel = null
        playerViewModel.setSelection(currentChannel, program, false, true)
    }

    /**
     * Does nothing without a current program. With start-over allowed it seeks inside the current
     * stream to the helper's offset; otherwise it enters restart mode and selects the program
     * again, so loadChannel can request the program's stream.
     */
    private fun restartCurrentProgram() {

        currentProgram?.let { program ->
            if (playerViewModel.isStartOverAllowed()) {
                mediaPlayer?.let {
                    // TIMESHIFT - Do the Seek here
                    it.seekTo(progressHelper.seekOffset.toLong())
                    seeking = true
                    updateControls()
                }
            } else {
                // Seeking is disabled while the program's stream loads.
                playerUiController?.setSeekMode(PlayerOverlay.SeekMode.NO_SEEK)
                restartProgram = program
                playerViewModel.setSelection(currentChannel, program, true, true)
            }
        }
    }

    /**
     * Returns to live.
     * When start-over is allowed and the current program is still running, seeks to the live edge,
     * otherwise selects the channel again.
     */
    private fun resumeOrTuneLive() {

        // If the program has ended or there is no player, this falls through to selecting the
        // channel again with no program; with no channel, nothing happens.
        if (playerViewModel.isStartOverAllowed()) {
            val program = currentProgram
            if (program != null && program.endDateMs > System.currentTimeMillis() && mediaPlayer != null) {
                seeking = false
                updateControls()
                mediaPlayer?.seekTo(C.TIME_UNSET)
                return
            }
            if (currentChannel != null) {
                restartProgram = null
                playerViewModel.setSelection(currentChannel, null, false, true)
            }
        } else {
            // With restartProgram cleared, loadChannel cannot take its program-stream branch, so
            // the reselection loads the live stream.
            restartProgram = null
            playerViewModel.setSelection(currentChannel, currentProgram, false, true)
        }
    }

    /**
     * Priority is the saved pause position, then the restart offset, then the unset time. Example:
     * paused at 125000 ms, the first call returns 125000 and resets the saved value, so the next
     * call returns the restart offset or the unset time. Without a player the result is always the
     * unset time.
     */
    private fun computeSeekPosition(): Long {
        if (mediaPlayer != null) {
            if (savedPosition > 0) {
                // Resume-Pause
                val position = savedPosition
                savedPosition = -1
                return position
            } else if (restartProgram != null) {
                // Relative to startUtc : return an offset
                return progressHelper.seekOffset.toLong()
            }
        }
        return C.TIME_UNSET
    }

    /**
     * Listens to both the seek bar and touches on it; the same instance is registered for both
     * roles in onViewCreated.
     */
    private inner class SeekListener() : SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
        private var progressAtStart = 0

        /**
         * With a player available, the bar value is first clamped through adjustSeek using the
         * player's content duration.
         */
        private fun seekToBar(seekBar: SeekBar) {
            val seekPosition = seekBar.progress.toLong()
            mediaPlayer?.let {
                val player = it.player
                it.seekTo(if (player != null) adjustSeek(player.contentDuration, seekPosition) else seekPosition)
            }
        }

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Outside live, the thumb cannot pass the secondary progress, which is itself clamped
            // to 0..max. Example: max 1000, secondary 800, drag to 900, and the bar is set back to
            // 800.
            val track = Math.max(0, Math.min(seekBar.secondaryProgress, seekBar.max))
            if (progress > track && !progressHelper.isLive) {
                seekBar.progress = track
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            // Cancel the timeout to prevent auto hide while scrolling
            seekInProgress = true
            progressAtStart = seekBar.progress
            // A timeout of 0 keeps the controller from hiding while the user drags.
            binding?.playerView?.setControllerShowTimeoutMs(0)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seekInProgress = false
            playerUiController?.finishSeek()
            seekToBar(seekBar)
            // Ending exactly on the secondary progress counts as being back at live; any other
            // position counts as seeking.
            seeking = (seekBar.progress != seekBar.secondaryProgress)
            updateControls()
            // Start the timeout again now that we're done scrolling
            binding?.playerView?.setControllerShowTimeoutMs(5000)
        }

        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // Touches are intercepted while no player is available
            return mediaPlayer == null
        }

        /**
         * Clamps the requested seek position to the seekable window
         *
         * @param position The content duration of the player
         * @param progress The new value of the progress bar
         * @return the adjusted seek position
         */
        private fun adjustSeek(position: Long, progress: Long): Long {
            // When the content fits within the seek window, the bar value is measured from the
            // window's end. Example: window 3600000, duration 1800000, value 3000000 gives 1800000
            // - 600000 = 1200000. A value of 3598000 is within 5000 of the end and gives 1795000.
            // A value below window - duration, such as 1000000, gives 5000.
            if (position <= progressHelper.seekWindow) {
                if (progress >= progressHelper.seekWindow - 5000L) {
                    return position - 5000L
                } else if (progress >= progressHelper.seekWindow - position) {
                    return position - (progressHelper.seekWindow - progress)
                }
                return 5000L
            }
            // Longer content is kept from going before a bound that is a fixed margin after the
            // program's start, counted from now; the bound applies only once it is positive.
            val program = currentProgram
            if (program != null) {
                // Prevent from rolling back too far in the past
                val relativeStartSafe = System.currentTimeMillis() - program.startDateMs - 17995984L
                if (relativeStartSafe > 0 && progress < relativeStartSafe) {
                    return relativeStartSafe
                }
            }
            return progress
        }
    }

    /**
     * Keeps the displayed program in step with what is on screen. When live or without a player it
     * uses the helper's program as is. Otherwise it asks the EPG for the program at the playback
     * time and re-posts itself until that program has ended.
     */
    private inner class ProgressUpdater : Runnable {
        private val observer = object : Observer<Program?> {
            override fun onChanged(value: Program?) {
                // Remaining time of the program currently played
                val durationRemaining =
                    if (program != null && mediaPlayer != null) program!!.endDateMs - program!!.startDateMs + progressHelper.offset - mediaPlayer!!.playbackTimeInfo.getPosition(TimeUnit.MILLISECONDS) else 0L
                if (durationRemaining <= 0) {
                    // Detaching from the old LiveData leaves the one created by the next run as
                    // the only source.
                    liveData?.removeObserver(this)
                    updateProgram(value)
                }
                binding?.playerLayout?.postDelayed(
                    this@ProgressUpdater,
                    Math.max(durationRemaining, 30000L)
                )
            }
        }

        override fun run() {
            // Drops any queued run, since stream success, EPG updates and this updater itself all
            // post it.
            binding?.playerLayout?.removeCallbacks(this)
            program = progressHelper.currentProgram

            if (!progressHelper.isLive && mediaPlayer != null) {
                val channel = currentChannel
                if (channel != null) {
                    var startDateUtcMs = System.currentTimeMillis()
                    // Program start plus player position gives the wall-clock time of the frame
                    // being played; without a program, the current time is used.
                    if (program != null) startDateUtcMs =
                        program!!.startDateMs + mediaPlayer!!.playbackTimeInfo.getPosition(
                            TimeUnit.MILLISECONDS
                        )
                    liveData = playerViewModel.getEpgAtTime(channel, startDateUtcMs)
                    liveData!!.observe(viewLifecycleOwner, observer)
                }
            } else {
                updateProgram(program)
            }
        }

        private var program: Program? = null
        private var liveData: LiveData<Program?>? = null
    }

    /**
     * playStateObserver is registered with the view lifecycle, so this removal is a final cleanup.
     */
    override fun onDestroy() {
        super.onDestroy()
        playerViewModel.selectedChannelState.removeObserver(playStateObserver)
    }

    override fun onDestroyView() {
        playerUiController?.clearSeekListeners()
        // Stops ProgressUpdater, which was posted on the player layout.
        binding?.playerLayout?.removeCallbacks(progressUpdater)
        super.onDestroyView()
        channelProgramData?.removeObservers(viewLifecycleOwner)
        streamData?.removeObservers(viewLifecycleOwner)
        // Cancels the pending program refresh so it does not run without a view.
        handler.removeMessages(1)
    }

    override fun onPause() {
        mediaPlayer?.let {
            // Stored for computeSeekPosition, so the next stream resumes where playback paused.
            savedPosition = it.playbackTimeInfo.getPosition(TimeUnit.MILLISECONDS)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // From now on playContent may start playback from the stored selection.
        resumePending = false
    }

    override fun onStop() {
        super.onStop()
        // Stops the periodic ProgressUpdater while the fragment is not visible.
        binding?.playerLayout?.removeCallbacks(progressUpdater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resumePending = true
        // Arguments are read before setSelection so the saved channel and program seed the first
        // selection.
        readArguments()

        playerViewModel.setSelection(currentChannel, savedProgram, false, true)
        playerUiController?.setSeekListeners(seekListener, seekListener)
        playerViewModel.selectedChannelState.observe(viewLifecycleOwner, playStateObserver)
        // Null channels are ignored; any other channel resets the state and is bound again.
        mLastPlayedChannelObserver = Observer { channel ->
            channel?.let { onLastPlayedChanged(it) } }
        mLastPlayedChannelLiveData = playerViewModel.selectedChannelLive
        mLastPlayedChannelLiveData.observe(viewLifecycleOwner, mLastPlayedChannelObserver)
        lastEpgUpdateObserver = Observer { value -> onEpgUpdated(value) }
        playerViewModel.getEpgUpdates().observe(viewLifecycleOwner, lastEpgUpdateObserver)

        playerUiController?.setHeaderTitle(getString(ResourceIds.live_tv_title))

        val seekBar = playerUiController?.getSeekBar()
        if (seekBar != null) {
            // The listener is never removed; onSeekBarLayout's own check keeps it from acting
            // after the first measured layout.
            seekBar.viewTreeObserver.addOnGlobalLayoutListener {
                onSeekBarLayout(seekBar)
            }
        }

        playerViewModel.channelsLive.observe(viewLifecycleOwner) { list ->
            playerUiController?.setChannels(list)
        }

        binding?.playerView?.showController()
        // Ad break positions are handed to the helper so they can be drawn on the player's compose
        // view.
        playbackViewModel.getAdBreaks().observe(viewLifecycleOwner) { list ->
            progressHelper.updateAdBreaks(list, playerUiController?.getComposeView()) }
    }

    /**
     * Binds the UI to the channel and restarts observing its current program. In restart mode the
     * live program is not observed, so it cannot replace the program being replayed.
     */
    private fun bindChannel(channel: Channel) {
        currentChannel = channel
        playerUiController?.setChannel(channel)
        // requireContext would throw when the fragment is detached, so the logo is set only while
        // a context exists.
        if (context != null) {
            playerUiController?.setLogo(
                requireContext(),
                channel.getColorImageUrlForContext(requireContext())
            )
        }
        channelProgramData?.removeObservers(viewLifecycleOwner)
        // Drops the refresh scheduled for the previous channel's program.
        handler.removeMessages(1)
        val program = playerViewModel.getCurrentProgram(channel)
        channelProgramData = program
        if (restartProgram == null && program != null) {
            program.observe(viewLifecycleOwner, channelProgramObserver)
        }
    }

    /**
     * The program state and UI are reset only for a different program or while none is known. The
     * bar position and thumb are refreshed on every call.
     */
    private fun updateProgram(program: Program?) {
        // If we already are at the current controller, it's safe to return now
        if (program != currentProgram || currentProgram == null) {
            savedProgram = program
            currentProgram = program

            progressHelper.setProgram(program)

            playerUiController?.setTitle(program?.title ?: getString(ResourceIds.program_info_unavailable))
            resetPlayerUi()

            // Restart is offered only with a program; onBackClick reads this flag to choose
            // between restarting and showing a notice.
            playerUiController?.setSupportsRestart(currentProgram != null)
            updateControls()
        }

        cancelHideControls()
        playerUiController?.let { ctrl ->
            ctrl.getSeekBar()?.let { seek ->
                progressHelper.updateThumbPosition(
                    seek,
                    playerUiController?.getRightTimeText(),
                    playerUiController?.getLeftTimeText()
                )
            }
        }
    }

    /**
     * The first match wins: an ended restart program gives RESTART_IN_PAST. If neither start-over
     * nor playback is allowed, the mode is LIVE_NO_RESTART_AND_IN_PAST when seeking and stays
     * LIVE_NO_RESTART otherwise. Seeking gives LIVE_WITH_RESTART_AND_IN_PAST, a playable program
     * gives LIVE_WITH_RESTART, and anything else stays LIVE_NO_RESTART.
     */
    private fun updateControls() {
        var mode = PlayerOverlay.SeekMode.LIVE_NO_RESTART

        val program = restartProgram
        if (program != null && program.endDateMs < System.currentTimeMillis()) {
            mode = PlayerOverlay.SeekMode.RESTART_IN_PAST
        } else if (!playerViewModel.isStartOverAllowed() && !playerViewModel.isPlaybackAllowed()) {
            if (seeking) {
                mode = PlayerOverlay.SeekMode.LIVE_NO_RESTART_AND_IN_PAST
            }
        } else if (seeking) {
            mode = PlayerOverlay.SeekMode.LIVE_WITH_RESTART_AND_IN_PAST
        } else if (playerViewModel
                .isProgramPlayable(currentChannel, currentProgram)
        ) {
            mode = PlayerOverlay.SeekMode.LIVE_WITH_RESTART
        }
        playerUiController?.setSeekMode(mode)
    }

    ///////////////////////////////////////////////////////////////////////////
    // ChannelListener
    ///////////////////////////////////////////////////////////////////////////
    override fun onChannelClicked(channel: Channel, program: Program?) {
        // Only a channel with both access and a stream is passed to the parent and closes the
        // overlays; otherwise an error notice is shown instead.
        if (channel.isAccess) {
            if (channel.isStreamAvailable) {
                val parent = parentFragment
                if (parent is ChannelListener) {
                    parent.onChannelClicked(channel, program)
                }
                hideOverlays()
            } else {
                notificationViewModel.addNotification(
                    NotificationConfig()
                        .setDescription(getString(ResourceIds.channel_stream_unavailable))
                        .setSmallIconAndColor(ColorResources.notification_error, Drawables.ic_error)
                );
            }
        } else {
            notificationViewModel.addNotification(
                NotificationConfig()
                    .setDescription(getString(ResourceIds.channel_access_denied))
                    .setSmallIconAndColor(ColorResources.notification_error, Drawables.ic_error)
            );
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // GuideToolbarPresenter.ToolbarListener
    ///////////////////////////////////////////////////////////////////////////
    override fun onThematicChanged(thematic: ChannelThematic) {
        // Forwarded only when the parent implements the toolbar listener; otherwise the change is
        // dropped.
        val parent = parentFragment
        if (parent is GuideToolbarPresenter.ToolbarListener) {
            parent.onThematicChanged(thematic)
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // BasePlayerFragment
    ///////////////////////////////////////////////////////////////////////////
    override fun cancelHideControls() {
        super.cancelHideControls()
        // With a program, seek bars refresh every second through hideControlsRunnable while added and
        // not stopped. They are not moved while the user drags. Without a program, the bar is
        // reset to live.
        if (currentProgram != null) {
            // START-OVER/RESTART
            mediaPlayer?.let {
                // The helper gets the player's timing before it computes bar values.
                progressHelper.setMediaPosition(it.playbackTimeInfo)
            }
            if (isAdded && !seekInProgress) {
                // The bar is scaled against the player's content duration.
                val player = mediaPlayer?.player
                if (player != null) {
                    playerUiController?.getSeekBar()?.let { seekBar ->
                        progressHelper.updateProgress(
                            player.contentDuration,
                            seekBar
                        )
                        progressHelper.updateThumbLabel(
                            seekBar,
                            playerUiController?.getPositionText(),
                            playerUiController?.getRightTimeText(),
                            playerUiController?.getLeftTimeText()
                        )
                    }
                }
            }
            if (isAdded && !isStopped) {
                mainHandler.postDelayed(hideControlsRunnable, 1000)
            }
        } else {
            // LIVE
            playerUiController?.getSeekBar()?.progress = 0
            // Both progress values are cleared, so live mode starts from an empty bar.
            playerUiController?.getSeekBar()?.secondaryProgress = 0
            playerUiController?.getPositionText()?.text = ""
        }
    }

    /**
     * Does nothing until onResume. After that it replays the stored selection, but only when that
     * selection has a channel.
     */
    override fun playContent() {
        if (!resumePending) {
            playerViewModel.selectedChannelState.value?.let { picked ->
                picked.channel?.let { chosen ->
                    startPlayback(chosen, picked.program, picked.autoPlay)
                }
            }
        }
    }

    /**
     * Ignores the channel already bound (same epgId) and calls made while the fragment is
     * detached.
     */
    override fun onChannelSelected(channel: Channel) {
        if (channel.epgId != currentChannel?.epgId && isAdded) {
            playChannel(channel)
        }
    }

    /**
     * Shows the program's start and end times at the bar's two ends, or clears them when there is
     * no program.
     */
    override fun resetPlayerUi() {
        val program = currentProgram
        if (program != null) {
            val endTimes = program.endDateMs.formatTime()
            val startTimes  = program.startDateMs.formatTime()
            playerUiController?.getRightTimeText()?.text = endTimes
            playerUiController?.getLeftTimeText()?.text  = startTimes
        } else {
            playerUiController?.getRightTimeText()?.text = ""
            playerUiController?.getLeftTimeText()?.text = ""
        }
    }

    /**
     * One mini guide instance is reused across shows; its arguments are refreshed each time with
     * the current channel and thematic before it is placed in the container.
     */
    override fun showOverlays() {
        super.showOverlays()

        // Construct the controls sheet
        if (controlsFragment == null) {
            controlsFragment = MiniGuideFragment()
        }
        controlsFragment?.arguments = MiniGuideFragment.createArguments(currentChannel, channelThematic)
        childFragmentManager.beginTransaction()
            .replace(ResourceIdsGroupW.mini_guide_container, controlsFragment!!)
            .commit()
    }

    /**
     * requireParentFragment throws without a parent; the restart state is cleared only on a
     * ContentFipFragment parent.
     */
    override fun onRestartClick() {
        resumeOrTuneLive()
        showRestartNotice(false)
        val parent = requireParentFragment()
        if (parent is ContentFipFragment) {
            parent.setRestartState(false)
        }
    }

    /**
     * Starting from pendingChannel lets quick repeated presses move on from the last requested
     * channel. Nothing happens without a channel or without a result.
     */
    override fun onPreviousClick() {
        if (!isAdded) {
            return
        }
        var baseChannel = pendingChannel
        if (baseChannel == null) baseChannel = currentChannel
        if (baseChannel != null) {
            val prevChannel = playerViewModel.findChannelByNumber(baseChannel.number)
            if (prevChannel != null) {
                playChannel(prevChannel)
            }
        }
    }

    /**
     * Same flow as onPreviousClick, with the lookup done through findChannelById using the channel
     * number.
     */
    override fun onNextClick() {
        if (!isAdded) {
            return
        }
        var baseChannel = pendingChannel
        if (baseChannel == null) baseChannel = currentChannel
        if (baseChannel != null) {
            val nextChannel = playerViewModel.findChannelById(baseChannel.number)
            if (nextChannel != null) {
                playChannel(nextChannel)
            }
        }
    }

    override fun onBackClick() {

        // Requires the parent to be a ContentFipFragment.
        val parentFragment = requireParentFragment() as ContentFipFragment
        if (playerUiController?.supportsRestart() == true) {
            restartCurrentProgram()
            parentFragment.setRestartState(true)
        } else {
            var message: String
            // The notice text depends on whether time shift is enabled at all.
            message = if (!playerViewModel.isTimeShiftEnabled()) {
                getString(ResourceIds.restart_unavailable_message)
            } else {
                getString(ResourceIds.restart_unavailable_channel_message)
            }
            notificationViewModel.addNotification(
                NotificationConfig()
                    .setTitle(getString(ResourceIds.restart_unavailable_title))
                    .setDescription(message)
                    .setSmallIconAndColor(
                        ColorResources.notification_warning,
                        Drawables.ic_restart
                    )
            );
        }
    }

    override fun hideOverlays() {
        super.hideOverlays()
        // Only when the mini guide is shown, it is removed and the picture-in-picture settings are
        // opened.
        if (controlsFragment != null && controlsFragment!!.isAdded) {
            childFragmentManager.beginTransaction()
                .remove(controlsFragment!!)
                .commit()
            ActivityUtils.openPipSettings(requireActivity())
        }
    }

    /**
     * Does not play anything. When the stream carries channel content that differs from the bound
     * channel, the view model's selection is moved to that content's serviceId.
     */
    private fun playMediaStream(mediaStream: MediaStream) {
        val channel = currentChannel
        val content = mediaStream.mediaContent
        if ((channel == null || channel.id != content?.id) && content is ChannelContent) {
            playerViewModel.selectChannelByServiceId(content.serviceId)
        }
    }

    private fun toggleFavoriteChannel() {
        // Stores the bound channel as the view model's selected channel once its stream is ready.
        playerViewModel.setSelectedChannel(currentChannel)
    }

    /**
     * Delayed start shared by scheduleStream and cancelStaleStream; null when nothing is queued.
     */
    private var pendingStream: PendingStream? = null

    /**
     * Each call cancels the previous queued start, so within 200 ms only the latest stream reaches
     * the player.
     */
    private fun scheduleStream(mediaStream: MediaStream) {
        pendingStream?.let {
            mainHandler.removeCallbacks(it)
        }

        val streamChall : PendingStream = PendingStream(mediaStream)
        mainHandler.postDelayed(streamChall, 200L)
        pendingStream = streamChall
    }

    /**
     * Start position is computed when the runnable runs, so a position saved by a pause in the
     * meantime is still used.
     */
    private inner class PendingStream(mediaStream: MediaStream)  : Runnable {
        val stream = mediaStream
        override fun run() {
            mediaPlayer?.let {
                playerView?.let { view -> it.setVideoView(view) }
                it.playMediaStream(stream, true, false,
                    startPositionMs = computeSeekPosition())
            }
        }
    }

    private fun applyRestart(restartData: MultiDrmPlayback) {
        // The helper's window, offset and live state come from the playback result; the thumb is
        // then placed to match.
        progressHelper.applyRestartData(restartData)

        playerUiController?.getSeekBar()?.let { seekBar ->
            progressHelper.updateThumbPosition(
                seekBar, playerUiController?.getRightTimeText(),
                    playerUiController?.getLeftTimeText())
        }
    }

    fun setThematic(thematic: ChannelThematic?) {
        // Takes effect the next time showOverlays builds the mini guide arguments.
        channelThematic = thematic
    }

    private fun showRestartErrorNotice() {
        notificationViewModel.addNotification(
            NotificationConfig()
                .setTitle(getString(ResourceIds.restart_error_title))
                .setDescription(getString(ResourceIds.restart_error_message))
                .setSmallIconAndColor(
                    ColorResources.notification_warning,
                    Drawables.ic_restart
                )
        );
    }

    private fun showRestartNotice(restart: Boolean) {
        // The same notice shows restart as on (restart icon) or off (live icon), depending on the
        // flag.
        val message = getString(if (restart) ResourceIds.restart_enabled_message else ResourceIds.restart_disabled_message)
        val icon = if (restart) Drawables.ic_restart else Drawables.ic_live
        notificationViewModel.addNotification(
            NotificationConfig()
                .setTitle(message)
                .setDescription("")
                .setSmallIconAndColor(
                    ColorResources.notification_info,
                    icon
                )
        );
    }

    /**
     * Observer that playChannel attaches to programData; it stays null until the first playChannel
     * call.
     */
    private var programObserver: Observer<Program?>? = null

}
