/*
 * Plays a recording in a player fragment. The Record comes from the arguments in onViewCreated or
 * from updateRecord, and a refresh is requested from the view model. Its recordResult observer
 * stores the stream list and calls bindPlaybackState, which sets the title and logo, configures
 * the seek bar delegate and starts playback. cancelHideControls refreshes the seek bar, schedules
 * itself again and pauses at the end. onPause saves the position so the next bind resumes there.
 */
package app.recordplayback

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import androidx.annotation.OptIn
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.media3.common.util.UnstableApi
import app.extension.formatDuration
import app.extension.getColorImageUrlForContext
import app.player2.BasePlayerFragment
import app.player2.PlayerOverlay
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordStream
import dialog2.ConfirmDialog
import pelvalia.RecordFipFragment
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit
import app.record.RecordViewModel

@OptIn(UnstableApi::class)
class RecordPlaybackFragment : BasePlayerFragment() {

    /**
     * When null, requestRecord does nothing, so no playback starts.
     */
    private var record: Record? = null
    /**
     * Set from the last successful recordResult; null or empty stops bindPlaybackState early.
     */
    private var records: List<RecordStream>? = null

    /**
     * True between the start and stop of a drag; while set, cancelHideControls neither refreshes
     * the seek bar nor checks for the end.
     */
    private var seekInProgress = false
    /**
     * Set in onPause and used once by bindPlaybackState, then cleared; null or a value of 0 or
     * less falls back to the delegate's offset.
     */
    private var resumePositionMs: Long? = null

    /**
     * Scoped to this fragment itself, not to the activity or parent.
     */
    private val viewModel: RecordViewModel by viewModels(
        ownerProducer = { this },
        factoryProducer = { RecordViewModel.factory }
    )

    private val seekListener: SeekListener = SeekListener()
    private val progressTracker: RecordSeekBarDelegate = RecordSeekBarDelegate()

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(RecordPlaybackFragment::class.java)

        // The key must match the one read in loadRecordArgument.
        fun newArguments(record: Record): Bundle {
            val args = Bundle()
            args.putParcelable("bkp_gen8_record", record)
            return args
        }
    }

    override fun playContent() {
        requestRecord()
    }

    private fun requestRecord() {
        val rec = record ?: return
        viewModel.refreshRecord(record = rec)
    }

    /**
     * Playback changes only when the refreshed result reaches the recordResult observer.
     */
    fun updateRecord(record: Record) {
        this.record = record
        requestRecord()
    }

    /**
     * One instance serves as both the seek bar change listener and the touch listener.
     */
    private inner class SeekListener : SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

        private var seekStartProgress: Int = 0

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            val leftTime = progress.toLong().formatDuration()
            playerUiController?.getLeftTimeText()?.text = leftTime
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            seekInProgress = true
            seekStartProgress = seekBar.progress

            // A timeout of 0 keeps the controls shown while dragging; onStopTrackingTouch sets it
            // back to 5000.
            binding?.playerView?.controllerShowTimeoutMs = 0
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seekInProgress = false
            playerUiController?.finishSeek()

            // Seek bar progress is relative to the delegate's offset, so progress 60000 with
            // offset 120000 seeks to 180000.
            mediaPlayer?.seekTo(seekBar.progress + progressTracker.offset)

            binding?.playerView?.controllerShowTimeoutMs = 5000
        }

        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            // Returning true consumes the touch, so the seek bar ignores input until a player
            // exists.
            return mediaPlayer == null
        }
    }

    private fun loadRecordArgument() {
        val args = arguments
        if (args != null && args.containsKey("bkp_gen8_record")) {
            record = BundleCompat.getParcelable(args, "bkp_gen8_record", Record::class.java)
        }
    }

    private fun bindPlaybackState() {
        // All three checks must pass before anything is bound.
        if (record == null || records == null || records!!.isEmpty()) {
            return
        }

        playerUiController?.setDescription(record!!.title)
        playerUiController?.setLogo(
            requireContext(),
            viewModel.findChannel(epgId = record!!.epgId)?.getColorImageUrlForContext(context = requireContext())
        )

        // The delegate must be set here first, because its offset is read below as the fallback
        // start.
        progressTracker.setRecord(requireContext(), record!!, records!!)

        val streams = viewModel.getRecordStreams(record!!, records!!)
        if (streams == null) {
            return
        }

        val mediaPlayer = this.mediaPlayer ?: return

        // Resume at given time or the actual record start if needed
        val startAt = resumePositionMs?.takeIf { it > 0L } ?: progressTracker.offset
        playerView?.let { mediaPlayer.setVideoView(it) }
        // Example: a resumePositionMs of 0 or null starts at the offset, and 45000 starts at
        // 45000.
        mediaPlayer.playMediaStream(streams, false, false, startPositionMs = startAt)

        // Cleared so later refreshes start from the offset again unless onPause saves a new
        // position.
        resumePositionMs = null
    }

    override fun resetPlayerUi() {
        val duration = progressTracker.duration.formatDuration()
        playerUiController?.getRightTimeText()?.text = duration
    }

    override fun cancelHideControls() {
        super.cancelHideControls()

        // Stays 0 when there is no player or a drag is in progress.
        var duration = 0L
        if (isAdded && !seekInProgress) {
            val mediaPlayerController = mediaPlayer
            if (mediaPlayerController != null) {
                mediaPlayerController.playbackTimeInfo.getPosition(TimeUnit.MILLISECONDS)
                val exoPlayer = mediaPlayerController.player
                if (exoPlayer != null) {
                    duration = exoPlayer.duration
                }
                // The delegate gets the current time info before updateSeekBar so the bar reflects
                // the latest position.
                progressTracker.setMediaPosition(mediaPlayerController.playbackTimeInfo)
            }

            val seekBar = playerUiController?.getSeekBar()
            if (seekBar != null) {
                progressTracker.updateSeekBar(duration, seekBar)
            }
        }

        //Re-schedule the hide controls task for the future.
        if (isAdded && !isStopped) {
            mainHandler.postDelayed(hideControlsRunnable, 1000L)
        }

        //Playback ended
        if (isAdded && !seekInProgress && progressTracker.isWithinWindow(lastPlayedPosition = duration)) {
            mediaPlayer?.pause()
            if (parentFragment is RecordFipFragment) {
                (parentFragment as RecordFipFragment).closePlayer()
            }
        }
    }

    override fun onPause() {
        // Keep current position
        val mediaPlayerController = mediaPlayer
        if (mediaPlayerController != null) {
            // Read back by bindPlaybackState on the next successful result.
            resumePositionMs = mediaPlayerController.playbackTimeInfo.getPosition(TimeUnit.MILLISECONDS)
        }

        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.loadRecordArgument()

        // On failure a message-only dialog shows the view model's status text, or "" when it has
        // none.
        viewModel.recordResult
            .observe(getViewLifecycleOwner()) { result ->
                when (result) {
                    is DataResult.Success -> {
                        records = result.result

                        bindPlaybackState()
                    }
                    is DataResult.Failure -> {
                        ConfirmDialog
                            .createMessageOnly(requireContext(), "", viewModel.getStatusMessage(requireContext()) ?: "")
                            .show()
                    }
                }
            }

        playerUiController?.setFavoriteVisible(show = false);
        playerUiController?.setSeekMode(seekMode = PlayerOverlay.SeekMode.VOD)
        // The same listener object is passed for both listener slots.
        playerUiController?.setSeekListenersWithFlag(seekListener, seekListener, false)

        playbackViewModel.getAdBreaks().observe(getViewLifecycleOwner()) {
            // The compose view may be null if there is no UI controller.
            progressTracker.updateAdBreaks(it, playerUiController?.getComposeView())
        }
    }

    fun getCurrentPositionMs(): Long {
        val mediaPlayerController = this.mediaPlayer
        val timeInfo = mediaPlayerController?.playbackTimeInfo
        if (null != timeInfo) {
            return timeInfo.getPosition(TimeUnit.MILLISECONDS)
        }
        // Returned when there is no player or no time info.
        return 0
    }

    /**
     * False without a player; otherwise true when the delegate reports the duration inside its
     * window or an ad break reached at the 0.95f argument.
     */
    fun isPlaybackFinished(): Boolean {
        val mediaPlayerController = mediaPlayer
        val exoPlayer = mediaPlayerController?.player
        if (exoPlayer == null) {
            return false;
        }

        val duration = exoPlayer.duration
        val isEnded = progressTracker.isWithinWindow(duration)

        val hasClosestReachedCue = progressTracker.isAdBreakReached(exoPlayer.duration, 0.95f)

        return isEnded || hasClosestReachedCue
    }
}
