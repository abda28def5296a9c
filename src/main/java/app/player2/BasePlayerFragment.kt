/*
 * Hosts a shared media player inside a PlayerView and keeps the surrounding UI in step with it.
 * setupPlayer takes the player from the application's session manager and registers a listener
 * whose state, error and ad callbacks drive the progress bar, the error text and the play/pause
 * icons. onStop unregisters that listener. Layout changes run through handleConfigurationChange,
 * enterFullscreen, exitFullscreen and enterPipLayout, which rewrite the player container's
 * constraint ratio and notify the host activity and the PlayerListener. A sensor listener, built
 * only when landscape is not enabled, gives orientation back to the sensor, and the lock set by
 * onPipEntered and cleared by onAdClick suspends it. Subclasses supply playContent and
 * resetPlayerUi.
 */
package app.player2

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import androidx.annotation.OptIn
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.CommandButton
import androidx.media3.session.MediaSession
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.base.BaseApplication
import app.base.LayoutIds
import app.base.ResourceIds
import app.base.ViewIds
import app.client.ServiceLocator
import app.core.ActivityUtils
import app.core.AnalyticsEvents
import app.display.ResourceHelper
import app.devices2.DeviceCacheViewModel
import app.episodes.EpisodesAdapter
import app.extension.hideIfEmpty
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setVisible
import app.navigation.ActivityHost
import app.navigation.FullscreenHost
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.player4.MediaPlayer2
import app.playback.qos.OverlayManager
import app.player.ExoMediaPlayer
import app.player.settings.PlayerSettingsViewModel
import app.radio.RadioMediaContent
import app.ui.binding.PlayerBinding
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import com.welvelia.android.exoplayer.v2.vast.PlaybackState
import com.welvelia.android.gen8.core.app.cast.CastSessionHelper
import com.welvelia.android.gen8.core.app.fip.FipActivity

/**
 * Opts into the media3 APIs marked unstable, such as PlayerView controller settings and session
 * custom layouts. The overlay listener callbacks below map the overlay's buttons onto player,
 * orientation and picture-in-picture actions.
 */
@OptIn(markerClass = [UnstableApi::class])
abstract class BasePlayerFragment : Fragment(), PlayerOverlay.OverlayListener {

    /**
     * Activity scoped view models.
     */
    protected val deviceCacheViewModel: DeviceCacheViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { DeviceCacheViewModel.factory },
    )

    /**
     * Activity-scoped, so the zoom setting is shared with other screens of the activity.
     * onViewCreated observes it and onRecordClick toggles it.
     */
    private val playerSettingsViewModel: PlayerSettingsViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { PlayerSettingsViewModel.factory },
    )

    /**
     * Receives ad breaks and live-window updates from the player listener. It exposes the ad state
     * and break events observed in observePlaybackState and observeAdState, and it sends
     * diagnostic reports.
     */
    protected val playbackViewModel: PlayerAdViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { PlayerAdViewModel.Factory },
    )

    /**
     * Assigned in onCreateView and cleared in onDestroyView. Every view access goes through a safe
     * call, so UI calls made after the view is destroyed do nothing.
     */
    protected var binding: PlayerBinding? = null
        private set

    /**
     * True from onStop until the next onResume.
     */
    protected var isStopped = false
        private set

    /**
     * Fetched again from the application's session manager on each setupPlayer call, in
     * onViewCreated and in every onResume. It is stopped and set to null in onDestroyView. While
     * it is null, onTopStartClick falls back to playContent.
     */
    protected var mediaPlayer: ExoMediaPlayer? = null
        private set

    /* Media Player UI controller. */
    protected var playerUiController: PlayerOverlay? = null
        /**
         * Built in onViewCreated after the first setupPlayer call. Callbacks that arrive before
         * then find it null, and their icon and overlay updates are skipped.
         */
        private set

    /**
     * Progress layer inflated inside the player overlay frame.
     */
    private lateinit var mMediaProgressLayer: View

    /**
     * Listener used to notify the current component of video player status.
     */
    private var playerListener: PlayerListener? = null

    /**
     * Created lazily by enableOrientationListener, then disabled and dropped in both onPause and
     * onStop, so each resume starts with a new instance.
     */
    private var orientationListener: OrientationEventListener? = null

    /**
     * Set in onAttach only when the host context implements FullscreenHost, and cleared in
     * onDetach. It receives toolbar visibility, lock and fullscreen changes.
     */
    private var fullscreenHost: FullscreenHost? = null

    /**
     * Set in onAttach only when the context implements ActivityHost, and cleared in onDetach.
     */
    private var activityHost: ActivityHost? = null

    /**
     * Episodes listener (if any) provided by the parent fragment.
     */
    protected var episodesListener: EpisodesAdapter.EpisodeActionListener? = null
        /**
         * Taken from the parent fragment in onAttach when it implements the listener, and cleared
         * in onDetach.
         */
        private set

    /* Livedata upon player related settings. */
    private lateinit var mEnableVideoZoom: LiveData<Boolean>
    /**
     * Kept in a field so that onDestroyView removes the same observer instance that onViewCreated
     * registered.
     */
    private lateinit var mVideoZoomObserver: Observer<Boolean>

    /**
     * Save last exception.
     */
    protected var lastException: Exception? = null

    /**
     * Save last error type.
     */
    protected var lastErrorType: MediaPlayer2.PlayerErrorReason? = null

    /**
     * Current media stream displayed by player.
     */
    protected var mediaStream: MediaStream? = null

    /**
     * Gets video sizes from the player listener and supplies the quick settings overlay view and
     * the diagnostic report.
     */
    protected val overlayManager: OverlayManager = OverlayManager()

    // Player Handler
    protected val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Posted on and removed from mainHandler. Both cancelHideControls and cancelPendingHide remove
     * it by identity, so it must stay a single instance.
     */
    protected val hideControlsRunnable: HideControlsRunnable = HideControlsRunnable()

    /**
     * Last orientation bucket reported by the orientation listener.
     */
    private var currentOrientation = -1

    // Player was paused when the fragment got paused
    private var wasPlayingOnPause = false
    /**
     * Set only by handleConfigurationChange when landscape is not enabled: true in landscape,
     * false otherwise. onResume reads it and calls onSettingsClick to request landscape again.
     */
    private var wasFullscreen = false

    /**
     * The two ad flags are combined in updateAdState. When both are set, setAdMode shows VAST
     * ahead of SCTE35.
     */
    private var isVastAdPlaying = false
    private var isScte35AdPlaying = false

    /**
     * True while either ad flag is set, because updateAdState passes their OR to setAdMode.
     */
    protected var isAdActive = false
        private set

    /**
     * Player event listener for controller fragment.
     */
    private val playerEventListener: MediaPlayer2.MediaPlayerListener =
        object : MediaPlayer2.MediaPlayerListener {

            // Turns the reason into a string resource, logs it with the exception and shows it in
            // the error group. It returns early when the fragment is detached, because getString
            // needs a context.
            private fun showPlayerError(
                playerErrorReason: MediaPlayer2.PlayerErrorReason,
                exception: Exception,
            ) {
                if (!isAdded) {
                    return
                }
                val errorMessage = getString(MediaPlayerError.getErrorResId(playerErrorReason))
                AnalyticsEvents.logError(errorMessage, exception)
                showErrorMessage(errorMessage)
            }

            // Writes a false "player_success" flag to the settings store, shows the play icons and
            // remembers the reason and exception together. The message is shown at once only when
            // isPlaybackNormal is true. An error that arrives while the player is BUFFERING or
            // READY is kept and shown later by the ENDED branch.
            override fun onError(
                playerErrorReason: MediaPlayer2.PlayerErrorReason,
                exception: Exception,
            ) {
                if (!isAdded) {
                    return
                }
                ServiceLocator.getService(requireContext()).putBoolean(
                    "settings",
                    "player_success",
                    false,
                )
                pausePlayer()
                lastErrorType = playerErrorReason
                lastException = exception
                if (isPlaybackNormal()) {
                    showPlayerError(playerErrorReason, exception)
                }
            }

            // Passes the new video dimensions on to the overlay manager. The pixel aspect ratio is
            // not used.
            override fun onVideoSizeChanged(width: Int, height: Int, pixelWidthHeightRatio: Float) {
                if (!isAdded) {
                    return
                }
                overlayManager.setVideoSize(width, height)
            }

            // Ignored when the fragment is detached or no player is set. Each branch updates the
            // progress bar and the error text, and READY also clears the remembered error.
            override fun onStateChanged(playerState: MediaPlayer2.PlayerState) {
                if (!isAdded || mediaPlayer == null) {
                    return
                }
                when (playerState) {
                    // When READY and playing, it records success and shows the pause icons. When
                    // READY but paused, it shows the play icons. It then resets the subclass UI,
                    // hides the progress bar and error, and drops any stored error so ENDED will
                    // not show it again.
                    MediaPlayer2.PlayerState.READY ->
                        {
                            mediaPlayer?.let {
                                if (it.isPlaying) {
                                    ServiceLocator.getService(requireActivity()).putBoolean(
                                        "settings",
                                        "player_success",
                                        true,
                                    )
                                    resumePlayer()
                                } else {
                                    pausePlayer()
                                }
                            }
                            resetPlayerUi()
                            hideProgressBar()
                            showErrorMessage(null)
                            if (mediaPlayer != null) {
                                lastErrorType = null
                                lastException = null
                                cancelHideControls()
                            }
                        }
                    // The spinner appears only when the player reports isPlaying. A paused or
                    // missing player keeps it hidden, and a stale error message is cleared.
                    MediaPlayer2.PlayerState.BUFFERING ->
                        {
                            notifyBuffering()
                            mediaPlayer?.let { player ->
                                if (player.isPlaying) {
                                    showProgressBar()
                                } else {
                                    hideProgressBar()
                                }
                            } ?: run {
                                hideProgressBar()
                            }
                            showErrorMessage(null)
                        }
                    // In picture-in-picture mode only the pending hide is cancelled. Otherwise the
                    // play icons return and any error kept by onError is shown now. For example,
                    // an error raised during BUFFERING that was suppressed appears when playback
                    // ends.
                    MediaPlayer2.PlayerState.ENDED ->
                        {
                            cancelPendingHide()
                            if (!ActivityUtils.isInPipMode(requireActivity())) {
                                pausePlayer()
                                hideProgressBar()
                                lastErrorType?.let { errorType ->
                                    showPlayerError(errorType, lastException!!)
                                }
                            }
                        }
                    else -> {
                        // Any other player state only hides the spinner.
                        hideProgressBar()
                    }
                }
            }

            // Forwards ad break positions to the view model, where other observers can read them.
            override fun onAdBreaksChanged(adBreaks: List<app.player4.AdBreak>) {
                playbackViewModel.postAdBreaks(adBreaks)
            }

            // Forwards the live window's movability, default start seek position and maximum title
            // update duration to the view model's ad state.
            override fun onLiveWindowChanged(
                isWindowMoveable: Boolean,
                defaultStartSeekPosition: Long,
                mediaTitleUpdateMaxDuration: Long,
            ) {
                playbackViewModel.updateAdState(
                    isWindowMoveable,
                    defaultStartSeekPosition,
                    mediaTitleUpdateMaxDuration,
                )
            }
        }

    /**
     * Listener to fragment actions.
     */
    interface PlayerListener {

        /**
         * Notify the player has switched to the Picture-In-Picture layout.
         */
        fun onPipEntered()

        /**
         * Called from onMoreClick.
         */
        fun onPlaybackPaused()

        /**
         * Notify the player has left the fullscreen layout.
         */
        fun onFullscreenExited()

        /**
         * Has an empty default body, so implementers override it only when they need it.
         */
        fun onNextEpisodeStart(nextEpisode: ContentDetails) {}

        /**
         * Notify user has requested the details for current content.
         */
        fun onDetailsRequested()

        /**
         * Has an empty default body, like onNextEpisodeStart.
         */
        fun onNextEpisodeLoad(nextEpisode: ContentDetails) {}

        /**
         * Notify the player has switched to the fullscreen layout.
         */
        fun onFullscreenEntered()
    }

    /**
     * Runnable posted on the main handler to cancel the hide of controls.
     */
    inner class HideControlsRunnable : Runnable {
        /**
         * Running it only removes itself from the handler through cancelHideControls, which
         * subclasses may override.
         */
        override fun run() {
            this@BasePlayerFragment.cancelHideControls()
        }
    }

    /**
     * Handle click on play button.
     */
    override fun onTopStartClick() {
        // With no player yet, the subclass starts playback through playContent. Otherwise the
        // existing player resumes and the icons switch to pause.
        if (mediaPlayer == null) {
            playContent()
        } else {
            mediaPlayer?.startPlayback()
            resumePlayer()
        }
    }

    /**
     * Handle click on pause button.
     */
    override fun onTopEndClick() {
        // Pauses the player and switches the icons back to play.
        mediaPlayer?.pausePlayback()
        pausePlayer()
    }

    /**
     * Hide player view controller.
     */
    fun hideController() {
        // Does nothing once the binding has been cleared.
        binding?.let { it.playerView.hideController() }
    }

    /**
     * Handle click on close button.
     */
    override fun onCloseClick() {
        // When landscape is enabled, it leaves fullscreen directly and hands orientation to the
        // sensor. Otherwise it only limits orientation to portrait, and the fullscreen exit
        // follows when the rotation reaches handleConfigurationChange.
        if (ResourceHelper.isLandscapeEnabled(requireContext())) {
            exitFullscreen()
            requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else {
            requireActivity().requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        ActivityUtils.showSystemBars(activity)
    }

    /**
     * Seek forward by 10 seconds, unless the content is a radio.
     */
    override fun onSubtitleClick() {
        // 10000 ms is 10 seconds. With no player the check passes, because null is not
        // RadioMediaContent, but the safe-call seek then does nothing.
        if (mediaPlayer?.mediaStream?.mediaContent !is RadioMediaContent) {
            mediaPlayer?.seekForward(10000)
        }
    }

    /**
     * Seek backward by 10 seconds, unless the content is a radio.
     */
    override fun onAudioClick() {
        // Same rule as the forward seek: RadioMediaContent is skipped and 10000 ms are used.
        if (mediaPlayer?.mediaStream?.mediaContent !is RadioMediaContent) {
            mediaPlayer?.seekBackward(10000)
        }
    }

    /**
     * Handle click on direct details navigation link.
     */
    override fun onShareClick() {
        // Only notifies the listener; navigation is left to the listener.
        playerListener?.onDetailsRequested()
    }

    override fun onMoreClick() {
        // Only notifies the listener; the player itself is not paused here.
        playerListener?.onPlaybackPaused()
    }

    /**
     * Toggle the video zoom setting.
     */
    override fun onRecordClick() {
        // The value is null until the LiveData has emitted, and the click is then ignored. Writing
        // the inverted value to the view model triggers mVideoZoomObserver, which switches the
        // resize mode and the icon.
        val isEnabled = mEnableVideoZoom.value
        if (isEnabled != null) {
            playerSettingsViewModel.setSettingEnabled(ViewIds.videoZoomSetting, !isEnabled)
        }
    }

    /**
     * Switch to Picture-In-Picture when playing, or open the related settings when not allowed.
     */
    override fun onChannelUpDown() {
        // Does nothing unless the player is playing and the activity supports picture-in-picture.
        if (isPlaybackActive) {
            if (ActivityUtils.isPipSupported(requireActivity())) {
                AnalyticsEvents.trackEvent(
                    getString(ResourceIds.analyticsPlayerCategory),
                    getString(ResourceIds.analyticsPipRequested),
                )
                if (ActivityUtils.hasPictureInPicturePermission(requireActivity())) {
                    val autoPipEnabled = ActivityUtils.isSamsungAccessibilityEnabled(requireActivity())
                    // The label is null off Samsung devices (see isSamsungAccessibilityEnabled), and
                    // events are then tracked without it.
                    val autoPipLabel = if (autoPipEnabled != null) {
                        getString(ResourceIds.analyticsPipAutoLabel, if (autoPipEnabled) "on" else "off")
                    } else {
                        null
                    }
                    try {
                        // Entering picture-in-picture can throw. The layout switches only after
                        // the call returns, and a failure is tracked with its exception instead of
                        // being thrown.
                        requireActivity().enterPictureInPictureMode()
                        enterPipLayout()
                        AnalyticsEvents.trackEvent(
                            getString(ResourceIds.analyticsPipCategory),
                            getString(ResourceIds.analyticsPipEntered),
                            autoPipLabel,
                        )
                    } catch (e: Exception) {
                        AnalyticsEvents.trackEvent(
                            getString(ResourceIds.analyticsPipCategory),
                            getString(ResourceIds.analyticsPipFailed),
                            autoPipLabel,
                            e,
                        )
                    }
                } else {
                    AnalyticsEvents.trackEvent(
                        getString(ResourceIds.analyticsPipCategory),
                        getString(ResourceIds.analyticsPipDisabled),
                        getString(ResourceIds.analyticsPipDisabledLabel),
                    )
                    // Without permission, the system settings are opened. A FipActivity is told
                    // whether they actually opened, so it can block picture-in-picture meanwhile.
                    val activity = requireActivity()
                    val settingsOpened = ActivityUtils.openPipSettings(activity)
                    if (activity is FipActivity) {
                        activity.setPipBlocked(settingsOpened)
                    }
                }
            }
        }
    }

    /**
     * Show the overlays unless the controls are already visible.
     */
    override fun onTitleClick() {
        // Leaves already visible controls alone, so the overlays are not shown twice.
        binding?.controlsLayout?.let {
            if (it.visibility == View.VISIBLE) {
                return
            }
        }
        showOverlays()
        // Posted to the view's queue, so the PlayerView controller hides after the overlays have
        // been made visible.
        binding?.playerView?.post { hideController() }
    }

    /**
     * Open for subclasses. The base version only drops any pending hideControlsRunnable.
     */
    open fun cancelHideControls() {
        mainHandler.removeCallbacks(hideControlsRunnable)
    }

    /**
     * Returns whether the main playback is active
     *
     * @return true if it is active, false otherwise
     */
    val isPlaybackActive: Boolean
        get() = mediaPlayer?.isPlaying == true

    /**
     * Returns whether a player error should be displayed, i.e. the player is neither buffering nor ready.
     */
    protected fun isPlaybackNormal(): Boolean {
        // Worked cases: with no player, or a player in IDLE or ENDED, it returns true. In
        // STATE_BUFFERING or STATE_READY it returns false.
        return (mediaPlayer == null || mediaPlayer!!.currentState != Player.STATE_BUFFERING) &&
            (mediaPlayer == null || mediaPlayer!!.currentState != Player.STATE_READY)
    }

    /**
     * Try to exit fullscreen.
     *
     * @return true if exit is successful, false otherwise
     */
    fun tryExitFullscreen(): Boolean {
        // Open quick settings are closed first. In portrait it returns false, so the caller
        // handles the back action itself.
        hideQuickSettingsIfVisible()
        // A locked controller is first unlocked through onAdClick, which also re-enables
        // the orientation listener. Returns true when the call handled the exit.
        if (playerUiController?.isLandscapeMode() == true) {
            if (playerUiController?.isLocked() == true) {
                onAdClick()
            }
            onCloseClick()
            return true
        }
        return false
    }

    /**
     * Handle configuration changes for portrait/landscape modes.
     */
    private fun handleConfigurationChange(newConfig: Configuration?) {
        // With landscape disabled, the new configuration's orientation decides between fullscreen
        // and normal layout, and that choice is saved in wasFullscreen. With landscape enabled,
        // the controller's landscape mode decides instead.
        if (!ResourceHelper.isLandscapeEnabled(requireContext())) {
            if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                wasFullscreen = true
                enterFullscreen()
                ActivityUtils.hideSystemBars(activity)
            } else {
                wasFullscreen = false
                hideQuickSettingsIfVisible()
                exitFullscreen()
                ActivityUtils.showSystemBars(activity)
            }
        } else {
            if (playerUiController?.isLandscapeMode() == true) {
                enterFullscreen()
                ActivityUtils.hideSystemBars(activity)
            } else {
                hideQuickSettingsIfVisible()
                exitFullscreen()
                ActivityUtils.showSystemBars(activity)
            }
        }
    }

    private fun observePlaybackState() {
        // Any ad status other than NONE counts as an SCTE35 ad. The remaining ad time goes into
        // errorText, which hideIfEmpty hides when the text is empty.
        playbackViewModel.getAdState().observe(viewLifecycleOwner) { playbackState ->
            setScte35AdPlaying(playbackState.state != PlayerAdViewModel.PlayerAdState.AdStatus.NONE)
            binding?.errorText?.let { view ->
                view.text = playbackState.adRemainingTime
                view.hideIfEmpty()
            }
        }
    }

    private fun observeAdState() {
        // When breakEvents is null nothing is observed, and the VAST flag stays false.
        playbackViewModel.breakEvents?.observe(viewLifecycleOwner) { adState ->
            setVastAdPlaying(adState != PlaybackState.NONE)
        }
    }

    /**
     * Show all playback overlays.
     */
    open fun showOverlays() {
        // Makes the overlay frame and controls visible and asks the controller to show its
        // overlay.
        binding?.let { it.overlayFrame.setVisible() }
        binding?.let { it.controlsLayout.setVisible() }
        playerUiController?.showOverlay()
    }

    /**
     * Hide all playback overlays.
     */
    open fun hideOverlays() {
        // Uses INVISIBLE rather than GONE, so both views keep their layout space.
        binding?.let { it.overlayFrame.setInvisible() }
        binding?.let { it.controlsLayout.setInvisible() }
    }

    protected fun showProgressBar() {
        // Shows the loading bar; hideProgressBar removes it from layout with GONE.
        binding?.let { it.loadingBar.setVisible() }
    }

    private fun hideProgressBar() {
        // GONE, so the loading bar leaves the layout entirely.
        binding?.let { it.loadingBar.setGone() }
    }

    private fun notifyBuffering() {
        // Lets the controller show its buffering state; the loading bar is handled separately by
        // the caller.
        playerUiController?.showBuffering()
    }

    protected fun cancelPendingHide() {
        // Same removal as cancelHideControls, but final, so subclass overrides of that method do
        // not change it.
        mainHandler.removeCallbacks(hideControlsRunnable)
    }

    /**
     * Set or remove error message.
     *
     * @param text Error message or null to remove it
     */
    fun showErrorMessage(text: String?) {
        // Ignored while detached. A null or empty text hides the whole content group. A non-empty
        // text is shown and the loading bar is hidden, so the two never overlap.
        if (isAdded) {
            binding?.let {
                if (TextUtils.isEmpty(text)) {
                    it.contentGroup.setGone()
                } else {
                    it.timeText.text = text
                    it.contentGroup.setVisible()
                    hideProgressBar()
                }
            }
        }
    }

    /**
     * Sets the ad mode and shows the matching ad type in the controller.
     */
    protected fun setAdMode(isLocalAd: Boolean) {
        // isAdActive follows the argument, but the controller's mode follows the two flags. For
        // example, with both flags true the mode is VAST, and with only SCTE35 true it is SCTE35.
        isAdActive = isLocalAd
        if (isVastAdPlaying) {
            playerUiController?.setAdMode(PlayerOverlay.AdMode.VAST)
        } else if (isScte35AdPlaying) {
            playerUiController?.setAdMode(PlayerOverlay.AdMode.SCTE35)
        } else {
            playerUiController?.setAdMode(PlayerOverlay.AdMode.NONE)
        }
    }

    /**
     * Updates the ad mode according to the current ad state
     */
    private fun updateAdState() {
        // Each change to either flag recomputes the mode from both flags.
        setAdMode(isVastAdPlaying || isScte35AdPlaying)
    }

    /**
     * Sets the playback to SCTE35 ad
     */
    private fun setScte35AdPlaying(isScte35AdPlaying: Boolean) {
        // Called from the ad state observer, then recomputes the combined ad mode.
        this.isScte35AdPlaying = isScte35AdPlaying
        updateAdState()
    }

    /**
     * Sets the playback to VAST ad
     */
    private fun setVastAdPlaying(isVastAdPlaying: Boolean) {
        // Called from the break events observer, then recomputes the combined ad mode.
        this.isVastAdPlaying = isVastAdPlaying
        updateAdState()
    }

    protected val currentPlayerListener: PlayerListener?
        get() = playerListener

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setPlayerListener(listener: PlayerListener) {
        playerListener = listener
    }

    protected val playerView: PlayerView?
        get() = binding?.playerView

    /**
     * Only swaps the controller to its pause icons; the player itself is not touched.
     */
    protected fun resumePlayer() {
        playerUiController?.showSecondaryIcons()
    }

    /**
     * Only swaps the controller to its play icons.
     */
    protected fun pausePlayer() {
        playerUiController?.showPrimaryIcons()
    }

    /**
     * Unregisters the player listener so state callbacks stop while the fragment is stopped.
     * setupPlayer adds it again in onResume.
     */
    override fun onStop() {
        super.onStop()
        mediaPlayer?.removeEventListener(playerEventListener)
        orientationListener?.disable()
        orientationListener = null
        isStopped = true
    }

    /**
     * The orientation listener is switched off before super.onPause, so no rotation request lands
     * during the pause.
     */
    override fun onPause() {
        orientationListener?.disable()
        orientationListener = null

        super.onPause()
        // True when a player exists but is not playing at pause time. onResume then skips the
        // automatic playContent call.
        wasPlayingOnPause = mediaPlayer != null && !mediaPlayer!!.isPlaying
        if (ActivityUtils.isInPipMode(requireActivity())) {
            hideController()
        }
    }

    /**
     * setupPlayer runs again, fetching the player and rebinding it to the view after a pause or
     * stop.
     */
    override fun onResume() {
        super.onResume()
        setupPlayer()
        this.isStopped = false
        // In picture-in-picture the controller stays hidden and does not show itself
        // automatically.
        if (ActivityUtils.isInPipMode(requireActivity())) {
            hideController()
            binding?.let {
                it.playerView.setControllerAutoShow(false)
            }
        } else {
            handleConfigurationChange(resources.configuration)
        }

        // Requests landscape again when the last configuration had put the player in fullscreen.
        if (wasFullscreen) {
            onSettingsClick()
        }

        // The cache flag is used once: it is reset and an error message is shown instead of
        // starting playback.
        if (deviceCacheViewModel.isCacheEnabled) {
            deviceCacheViewModel.isCacheEnabled = false
            showErrorMessage(getString(ResourceIds.cacheErrorMessage))
        } else {
            // Local playback is not started while a cast session is connected. Otherwise a player
            // that exists, is idle and was not paused at pause time restarts through playContent.
            if (!CastSessionHelper.INSTANCE.isSessionConnected()) {
                if (mediaPlayer != null && !mediaPlayer!!.isPlaying && !wasPlayingOnPause) {
                    playContent()
                }
            }
        }
        // Reset so the next pause records its own state.
        wasPlayingOnPause = false
        enableOrientationListener()
        cancelHideControls()
    }

    /**
     * Removes the zoom observer, cancels the pending hide, stops the shared player and drops the
     * binding. Later calls find null fields and do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        mEnableVideoZoom.removeObserver(mVideoZoomObserver)

        cancelPendingHide()
        mediaPlayer?.stop()
        mediaPlayer = null

        binding = null
    }

    /**
     * Clears the host references and the episodes listener taken in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        activityHost = null
        fullscreenHost = null
        episodesListener = null
    }

    /**
     * Each host role is taken only when the context or parent fragment implements it, so any of
     * these fields may stay null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActivityHost) {
            activityHost = context
        }

        if (context is FullscreenHost) {
            fullscreenHost = context
        }

        if (parentFragment is EpisodesAdapter.EpisodeActionListener) {
            episodesListener = parentFragment as EpisodesAdapter.EpisodeActionListener
        }
    }

    /**
     * Skipped in picture-in-picture, where enterPipLayout has already set the layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!ActivityUtils.isInPipMode(requireActivity())) {
            handleConfigurationChange(newConfig)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Kept in binding until onDestroyView clears it.
        binding = PlayerBinding.inflate(inflater, container, false)
        return binding?.root
    }

    /**
     * Order matters: the progress layer is inflated into the PlayerView's overlay frame before
     * PlayerOverlay receives it, and setupPlayer binds the player to the view before the
     * controller is built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            val frame = it.playerView.overlayFrameLayout
            if (frame != null) {
                mMediaProgressLayer = LayoutInflater.from(context)
                    .inflate(LayoutIds.mediaProgressLayer, frame)
            }
            // Without landscape support, the activity is fixed to portrait; the orientation
            // listener created in onResume later gives orientation back to the sensor.
            if (!ResourceHelper.isLandscapeEnabled(requireContext())) {
                // Force portrait screen orientation
                requireActivity().requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                requireActivity().requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR
            }

            setupPlayer()

            // Prepare UI control for landscape mode.
            val controller =
                PlayerOverlay(
                    it.playerView,
                    mMediaProgressLayer,
                    ActivityUtils.isPipSupported(requireActivity()),
                )
            playerUiController = controller
            controller.setOverlayListener(this)
            // Controller visibility changes drive the host toolbar through setFullscreenVisible.
            it.playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
                setFullscreenVisible(visibility == View.VISIBLE)
            })

            // Observe zoom settings
            mEnableVideoZoom =
                playerSettingsViewModel.getSettingDescription(ViewIds.videoZoomSetting)
            // Zoom on fills the view and crops, while zoom off fits the whole frame. The
            // controller's zoom icon follows the same value.
            mVideoZoomObserver = Observer { isEnabled: Boolean ->
                if (isEnabled) {
                    it.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                } else {
                    it.playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
                playerUiController?.setRecordIcon(isEnabled)
            }
            mEnableVideoZoom.observe(viewLifecycleOwner, mVideoZoomObserver)
            // A tap on the overlay frame hides the overlays.
            it.overlayFrame.setOnClickListener {
                hideOverlays()
            }
            // The action button starts playback through the subclass's playContent.
            it.actionButton.setOnClickListener {
                playContent()
            }
        }
        // Applies the current configuration once the views exist, then starts observing both ad
        // streams.
        handleConfigurationChange(resources.configuration)
        observeAdState()
        observePlaybackState()
    }

    /**
     * Lock the controller in landscape.
     */
    override fun onPipEntered() {
        // Locks the player: the host is told, rotation is limited to landscape sensor, the
        // orientation listener stops and the controller enters locked mode. onAdClick undoes each
        // step.
        fullscreenHost?.setPlayerLocked(true)
        val activity = activity as FipActivity?
        activity?.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        orientationListener?.disable()
        playerUiController?.enterLockedMode()
    }

    /**
     * Unlock the controller and restore the sensor orientation.
     */
    override fun onAdClick() {
        // Unlocks the player and restores sensor rotation. The listener is re-enabled only if it
        // still exists and its sensor can detect orientation.
        fullscreenHost?.setPlayerLocked(false)
        val activity = activity as FipActivity?
        activity?.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)

        if (orientationListener != null) {
            if (orientationListener!!.canDetectOrientation()) {
                orientationListener!!.enable()
            }
        }
        playerUiController?.clearLockedState()
    }

    /**
     * Switch to landscape fullscreen.
     */
    override fun onSettingsClick() {
        // With landscape enabled, fullscreen starts at once. Otherwise it starts when the
        // requested rotation reaches handleConfigurationChange.
        if (ResourceHelper.isLandscapeEnabled(requireContext())) {
            enterFullscreen()
        }
        requireActivity().requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        ActivityUtils.hideSystemBars(activity)
    }

    /**
     * Acts only in landscape. A locked controller keeps the toolbar hidden whatever the
     * controller's visibility.
     */
    private fun setFullscreenVisible(visible: Boolean) {
        if (isAdded) {
            if (playerUiController?.isLandscapeMode() == true) {
                if (playerUiController?.isLocked() == true) {
                    fullscreenHost?.setToolbarVisible(false)
                } else {
                    fullscreenHost?.setToolbarVisible(visible)
                }
            }
        }
    }

    private fun setupPlayer() {
        // The player is the one instance held by the application's session manager, so it is
        // shared beyond this fragment.
        mediaPlayer = (requireActivity().application as BaseApplication).sessionManager.playbackManager

        mediaPlayer?.let {
            it.addEventListener(playerEventListener)
            // A session is built only when the player has none. Its id is the current time in
            // milliseconds, and CommandCallback handles controller connections.
            if (it.mediaSession == null) {
                it.mediaSessionBuilder()
                    .setId(System.currentTimeMillis().toString())
                    .setCallback(CommandCallback())
                    .build()
            }
        }
        binding?.let {
            // Attaches the player's video output to this fragment's PlayerView when views exist.
            mediaPlayer?.setVideoView(it.playerView)
        }
    }

    /**
     * Once a controller connects, the session's custom layout becomes a single play/pause command
     * button, and then the default handling runs.
     */
    class CommandCallback : MediaSession.Callback {
        override fun onPostConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
        ) {
            // Custom layout with a single play/pause button
            val customLayout =
                CommandButton.Builder()
                    .setPlayerCommand(Player.COMMAND_PLAY_PAUSE)
                    .build()
            session.setCustomLayout(listOf(customLayout))
            super.onPostConnect(session, controller)
        }
    }

    /**
     * Clearing the container's dimension ratio lets it fill its constraints. The listener, the
     * FipActivity host and the toolbar are then updated, and the controller icons are hidden.
     */
    private fun enterFullscreen() {
        playerUiController?.setLandscape(true)
        binding?.let {
            // Drop the dimension ratio to go fullscreen
            val set = ConstraintSet()
            set.clone(it.playerLayout)
            set.setDimensionRatio(ViewIds.playerContainer, null)
            set.applyTo(it.playerLayout)
        }
        playerUiController?.setHeaderVisible(false)
        playerListener?.onFullscreenEntered()
        (fullscreenHost as? FipActivity)?.setFullscreen(true)
        fullscreenHost?.setToolbarVisible(false)
        playerUiController?.hideIcons()
    }

    /**
     * Restores the container's 16:9 ratio and the toolbar, clears any error text and shows the
     * controller icons again.
     */
    private fun exitFullscreen() {
        hideOverlays()
        playerUiController?.setLandscape(false)
        binding?.let {
            val set = ConstraintSet()
            set.clone(it.playerLayout)
            set.setDimensionRatio(ViewIds.playerContainer, "16:9")
            set.applyTo(it.playerLayout)
        }
        playerUiController?.setHeaderVisible(false)
        playerListener?.onFullscreenExited()
        (fullscreenHost as? FipActivity)?.setFullscreen(false)
        fullscreenHost?.setToolbarVisible(true)
        showErrorMessage(null)
        playerUiController?.showIcons()
    }

    /**
     * Report player has entered Picture in Picture layout.
     */
    fun enterPipLayout() {
        // Same ratio change as enterFullscreen, but the header and icons are shown, and the
        // overlays and quick settings are hidden first.
        hideOverlays()
        hideQuickSettingsIfVisible()
        playerUiController?.setLandscape(true)
        binding?.let {
            val set = ConstraintSet()
            set.clone(it.playerLayout)
            set.setDimensionRatio(ViewIds.playerContainer, null)
            set.applyTo(it.playerLayout)
        }
        playerUiController?.setHeaderVisible(true)
        playerListener?.onPipEntered()
        (fullscreenHost as? FipActivity)?.setFullscreen(true)
        fullscreenHost?.setToolbarVisible(false)
        playerUiController?.showIcons()
    }

    /**
     * Show the quick settings panel with the overlay view.
     */
    fun attachOverlayView() {
        // Shows the quick settings panel: the controller is hidden, the overlay view is bound to
        // the player, placed inside progressFrame and given close and report buttons.
        hideController()
        binding?.let { binding ->
            binding.errorLayout.setVisible()

            // When the manager returns no view, nothing is added, but the buttons below are still
            // wired.
            overlayManager.getOverlayView(context)?.apply {
                id = ViewIds.quickSettingsOverlay
                mediaPlayer?.let {
                    overlayManager.bind(it)
                }

                // A view already inside a parent is detached so it can be re-added. Constraints
                // are connected only when the view had no parent.
                if (parent != null) {
                    (parent as ViewGroup).removeView(this)
                } else {
                    // Place overlay in constraint set and apply it.
                    val set = ConstraintSet()
                    set.clone(binding.errorLayout)
                    set.connect(
                        ViewIds.quickSettingsOverlay,
                        ConstraintSet.TOP,
                        ViewIds.quickSettingsTop,
                        ConstraintSet.BOTTOM,
                    )
                    set.connect(
                        ViewIds.quickSettingsOverlay,
                        ConstraintSet.BOTTOM,
                        ViewIds.quickSettingsBottom,
                        ConstraintSet.TOP,
                    )
                    set.applyTo(binding.errorLayout)
                }
                binding.progressFrame.removeAllViews()
                binding.progressFrame.addView(this)
            }

            // Closes quick settings without sending a report.
            binding.playButton.setOnClickListener {
                closeQuickSettings()
            }
            // Sends the diagnostic report, then closes quick settings.
            binding.retryButton.setOnClickListener {
                sendReport()
                closeQuickSettings()
            }
        }
    }

    /**
     * Releases and detaches the overlay manager, empties progressFrame and hides the panel.
     */
    private fun closeQuickSettings() {
        overlayManager.release()
        mediaPlayer?.let { overlayManager.detach(it) }
        binding?.progressFrame?.removeAllViews()
        binding?.errorLayout?.setGone()
    }

    private fun hideQuickSettingsIfVisible() {
        // A visible errorLayout is how the fragment knows that quick settings are open.
        binding?.errorLayout?.let {
            if (it.visibility == View.VISIBLE) {
                closeQuickSettings()
            }
        }
    }

    private fun sendReport() {
        // The report is built by the overlay manager and sent through the playback view model.
        val report = overlayManager.getReport(requireContext())
        playbackViewModel.sendDiagnostic(requireContext(), report!!)
    }

    /**
     * Reset the player UI.
     */
    protected abstract fun resetPlayerUi()

    /**
     * Play current player content.
     */
    protected abstract fun playContent()

    /**
     * The listener is created only when landscape is not enabled, and it is not enabled while the
     * controller is locked or when the sensor cannot detect orientation.
     */
    private fun enableOrientationListener() {
        if (orientationListener == null) {
            if (!ResourceHelper.isLandscapeEnabled(requireContext())) {
                createOrientationListener()
            }
        }
        if (orientationListener != null) {
            if (orientationListener!!.canDetectOrientation()) {
                // Not enabled while the controller is locked. onPipEntered disables it and
                // onAdClick enables it again.
                if (playerUiController == null || !playerUiController!!.isLocked()) {
                    orientationListener?.enable()
                }
            }
        }
    }

    private fun createOrientationListener() {
        // Sorts angles into buckets. Worked cases: 10 or 340 gives 0; 90 gives 1; 180 gives 2; 270
        // gives 3; 45 gives -1 and is ignored. An unknown reading of -1, with the device lying
        // flat, is below 30 and counts as 0.
        orientationListener = object : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // 0: portrait, 1 and 3: landscape, 2: reverse portrait, -1: between two buckets
                val newOrientation: Int
                if (orientation < 330 && orientation >= 30) {
                    newOrientation = if (60 <= orientation && orientation < 120) {
                        1
                    } else if (150 <= orientation && orientation < 210) {
                        2
                    } else if (240 <= orientation && orientation < 300) {
                        3
                    } else {
                        -1
                    }
                } else {
                    newOrientation = 0
                }
                // Acts only when the bucket changes to a defined value, so small movements inside
                // one bucket do nothing.
                if (currentOrientation != newOrientation && newOrientation != -1) {
                    currentOrientation = newOrientation

                    // Keep a forced landscape while the device stays in landscape
                    if (newOrientation != -1 &&
                        (newOrientation != 1 && newOrientation != 3 ||
                            requireActivity().requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) &&
                        currentOrientation != -2
                    ) {
                        requireActivity().requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    }
                }
            }
        }
    }

    companion object {
        private var LOG: Logger = LoggerFactory.getLogger(BasePlayerFragment::class.java)
    }
}
