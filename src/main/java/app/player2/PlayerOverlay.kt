/*
 * Manages the controls drawn over a Media3 PlayerView and a separate progress layer that shows
 * brightness and volume bars and takes swipe gestures. The init block looks up every control by
 * id, sends each click to onClick, and passes each click on to an OverlayListener. Layout state
 * lives in savedVisibilities, a map from view id to target visibility. setLandscape, setSeekMode,
 * setTitle and the icon setters write targets into it. Normal mode applies them at once; during an
 * ad or in locked mode they wait for restoreVisibilities. setAdMode and enterLockedMode store a
 * snapshot before they override the views, and clearLockedState or the end of an ad brings it
 * back.
 */
package app.player2

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.media.AudioManager
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.media3.ui.PlayerView
import app.base.ColorResources
import app.base.Drawables
import app.base.ResourceIds
import app.base.ResourceIdsGroupW
import com.dalrera.android.tv.live.model.Channel
import com.bumptech.glide.Glide
import com.welvelia.android.gen8.core.app.widget.PlayerRemoteView
import com.welvelia.android.gen8.core.app.widget.PlayerSeekBar
import com.welvelia.android.gen8.core.app.widget.gesturecontrol.VerticalProgressBar
import app.core.AnalyticsEvents
import app.device.AudioVolumeController
import app.device.ScreenBrightnessController
import app.extension.extendTouchArea
import app.extension.setGone as gone
import app.extension.setInvisible as invisible
import app.extension.setVisible as visible
import app.gesture.PlayerGestureDetector
import org.slf4j.LoggerFactory
import app.ui.ScaledBitmapDrawable
import java.util.HashMap

/**
 * playerView supplies every control by id. mediaProgressLayer holds the brightness and volume bars
 * and is the gesture surface. With hasSplitControls set, landscape shows channel up and portrait
 * shows channel down; without it both stay hidden.
 */
@Suppress("TooManyFunctions", "TooManyConstructorProperties")
class PlayerOverlay(
    private val playerView: PlayerView,
    private val mediaProgressLayer: View,
    private val hasSplitControls: Boolean
) : View.OnClickListener {

    /**
     * Starts as playerView and is not reassigned in this class; showing and hiding the controller
     * go through it.
     */
    private var controllerView: PlayerView = playerView
    /**
     * Stays false until setLandscape is called, so the init block and every layout decision before
     * that use the portrait branch.
     */
    private var isLandscape = false
    /**
     * While true, the brightness and volume gestures are ignored, saveVisibilities does nothing,
     * and the ad-mode layout keeps the ad button in place of a restore.
     */
    private var isLocked = false
    /**
     * Chooses which of restart, back, audio, subtitle and skip get a saved visibility, and whether
     * seeking is enabled; see setSeekMode.
     */
    private var seekMode: SeekMode = SeekMode.NO_SEEK
    /**
     * Any value other than NONE makes applyAdModeLayout override the saved layout and turns the
     * icon setters into save-only calls.
     */
    private var adMode: AdMode = AdMode.NONE

    // View id -> visibility to restore once ads or the locked mode end
    private val savedVisibilities = HashMap<Int, Int>()

    /**
     * Each control stays null when the layout has no view with its id, so every use below goes
     * through a safe call.
     */
    private var backIcon: ImageView? = null
    private var restartButton: View? = null
    private var skipButton: View? = null
    private var previousButton: View? = null
    private var castButton: View? = null
    private var channelNumberText: TextView? = null
    private var remoteView: PlayerRemoteView? = null
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var shareIcon: ImageView? = null
    private var favoriteIcon: ImageView? = null
    private var settingsButton: View? = null
    private var closeButton: View? = null
    private var recordButton: ImageView? = null
    private var channelUpButton: View? = null
    private var channelDownButton: View? = null
    private var volumeUpButton: View? = null
    private var adButton: View? = null
    private var audioButton: ImageView? = null
    private var subtitleButton: ImageView? = null
    private var leftTimeText: TextView? = null
    private var rightTimeText: TextView? = null
    private var positionText: TextView? = null
    private var descriptionText: TextView? = null
    private var logoImage: ImageView? = null
    private var headerView: View? = null
    private var pendingView: View? = null

    /**
     * Record the content set by setLogo, setFavoriteVisible, setSubtitleVisible and setTitle, so
     * setLandscape can work out saved visibilities without reading the views.
     */
    private var hasLogo = false
    private var overlayListener: OverlayListener? = null
    /**
     * The last level set by the brightness gesture; it stays null before the first gesture, so
     * until then reapplyBrightness does nothing.
     */
    private var brightnessLevel: Float? = null
    private var isIconEnabled = false
    private var seekBar: PlayerSeekBar? = null
    /**
     * Set with !! in init, so the layout must contain the compose view or construction throws.
     */
    private lateinit var composeView: ComposeView
    private var topStartIcon: ImageView? = null
    private var topEndIcon: ImageView? = null
    private var headerText: TextView? = null
    private var hasOverlayText = false
    private var hasTitle = false
    /**
     * These four are bound with !! from mediaProgressLayer, which must therefore contain both bars
     * and both texts.
     */
    private lateinit var brightnessBar: VerticalProgressBar
    private lateinit var brightnessText: TextView
    private lateinit var volumeBar: VerticalProgressBar
    private lateinit var volumeText: TextView
    /**
     * The enabled state to put back on the seek bar. setSeekEnabled writes it and
     * restoreSeekEnabled applies it once an ad or locked mode no longer forces the bar off.
     */
    private var seekEnabled = true

    private lateinit var gestureController: PlayerGestureDetector
    /**
     * The same Runnable instance is posted and removed, so removeCallbacks in
     * fadeOutMediaProgressLayer finds every pending copy.
     */
    private val hideAction: () -> Unit = { fadeOutMediaProgressLayer() }
    private val hideRunnable = Runnable { hideAction() }
    private var backgroundDrawable: ScaledBitmapDrawable? = null
    private var brightnessController: ScreenBrightnessController? = null
    /**
     * Built on first access from the progress layer's context; the gesture listener's volume
     * getters trigger it.
     */
    private val volumeControllerLazy: AudioVolumeController by lazy { createVolumeController() }

    private lateinit var gestureListener: PlayerGestureDetector.GestureListener

    /**
     * Runs in this order: find the views, widen touch areas, attach click listeners, bind the
     * bars, save and apply the default layout, then build the gesture detector around its
     * listener.
     */
    init {
        headerView = playerView.findViewById(ResourceIdsGroupW.player_header)
        topStartIcon = playerView.findViewById(ResourceIdsGroupW.player_top_start_icon)
        topEndIcon = playerView.findViewById(ResourceIdsGroupW.player_top_end_icon)
        // The plain cast requires a PlayerSeekBar with this id; a missing view or one of another
        // type throws here.
        seekBar = playerView.findViewById<View>(ResourceIdsGroupW.player_seek_bar) as PlayerSeekBar
        composeView = playerView.findViewById<ComposeView>(ResourceIdsGroupW.player_compose_view)!!

        backIcon = playerView.findViewById(ResourceIdsGroupW.player_back_icon)
        restartButton = playerView.findViewById(ResourceIdsGroupW.player_restart_button)
        skipButton = playerView.findViewById(ResourceIdsGroupW.player_skip_button)
        previousButton = playerView.findViewById(ResourceIdsGroupW.player_previous_button)
        castButton = playerView.findViewById(ResourceIdsGroupW.player_cast_button)
        channelNumberText = playerView.findViewById(ResourceIdsGroupW.player_channel_number)
        remoteView = playerView.findViewById(ResourceIdsGroupW.player_remote_view)
        // overlayListener is read when a channel is chosen, not now, so a listener set later still
        // gets the event.
        remoteView?.playerRemoteListener = object : PlayerRemoteView.PlayerRemoteListener {
            override fun onChannelSelected(channel: Channel) {
                overlayListener?.onChannelSelected(channel)
            }
        }

        titleText = playerView.findViewById(ResourceIdsGroupW.player_title)
        subtitleText = playerView.findViewById(ResourceIdsGroupW.player_subtitle)
        shareIcon = playerView.findViewById(ResourceIdsGroupW.player_share_icon)
        favoriteIcon = playerView.findViewById(ResourceIdsGroupW.player_favorite_icon)
        // The scaled drawable is built from the black color resource and set as the background of
        // player_background when that view exists.
        backgroundDrawable = ScaledBitmapDrawable(playerView.resources, android.R.color.black)

        playerView.findViewById<View>(ResourceIdsGroupW.player_background)?.apply {
            background = backgroundDrawable
        }
        settingsButton = playerView.findViewById(ResourceIdsGroupW.player_settings_button)
        closeButton = playerView.findViewById(ResourceIdsGroupW.player_close_button)
        recordButton = playerView.findViewById(ResourceIdsGroupW.player_record_button)
        channelUpButton = playerView.findViewById(ResourceIdsGroupW.player_channel_up_button)
        channelDownButton = playerView.findViewById(ResourceIdsGroupW.player_channel_down_button)

        // isLandscape is still false here. With split controls this shows channel down and hides
        // channel up; without them both are hidden.
        if (hasSplitControls) {
            if (isLandscape) {
                channelUpButton?.visible()
                channelDownButton?.gone()
            } else {
                channelUpButton?.gone()
                channelDownButton?.visible()
            }
        } else {
            channelUpButton?.gone()
            channelDownButton?.gone()
        }
        volumeUpButton = playerView.findViewById(ResourceIdsGroupW.player_volume_up_button)
        adButton = playerView.findViewById(ResourceIdsGroupW.player_ad_button)
        audioButton = playerView.findViewById(ResourceIdsGroupW.player_audio_button)
        subtitleButton = playerView.findViewById(ResourceIdsGroupW.player_subtitle_button)
        leftTimeText = playerView.findViewById(ResourceIdsGroupW.player_left_time)
        rightTimeText = playerView.findViewById(ResourceIdsGroupW.player_right_time)
        positionText = playerView.findViewById(ResourceIdsGroupW.player_position)
        descriptionText = playerView.findViewById(ResourceIdsGroupW.player_description)
        logoImage = playerView.findViewById(ResourceIdsGroupW.player_logo)
        // Widens the tap area of eleven controls by 10f each.
        applyRoundedCorners()

        // Every listed view routes to onClick, which tells them apart by id.
        setClickListenerIfPresent(backIcon, this)
        setClickListenerIfPresent(restartButton, this)
        setClickListenerIfPresent(settingsButton, this)
        setClickListenerIfPresent(closeButton, this)
        setClickListenerIfPresent(recordButton, this)
        setClickListenerIfPresent(channelUpButton, this)
        setClickListenerIfPresent(channelDownButton, this)
        setClickListenerIfPresent(volumeUpButton, this)
        setClickListenerIfPresent(adButton, this)
        setClickListenerIfPresent(previousButton, this)
        setClickListenerIfPresent(castButton, this)
        setClickListenerIfPresent(channelNumberText, this)
        setClickListenerIfPresent(titleText, this)
        setClickListenerIfPresent(subtitleText, this)
        setClickListenerIfPresent(shareIcon, this)
        setClickListenerIfPresent(favoriteIcon, this)
        setClickListenerIfPresent(topStartIcon, this)
        setClickListenerIfPresent(topEndIcon, this)
        setClickListenerIfPresent(audioButton, this)
        setClickListenerIfPresent(subtitleButton, this)

        brightnessBar = mediaProgressLayer.findViewById<VerticalProgressBar>(ResourceIdsGroupW.brightness_progress_bar)!!
        brightnessText = mediaProgressLayer.findViewById<TextView>(ResourceIdsGroupW.brightness_text)!!
        volumeBar = mediaProgressLayer.findViewById<VerticalProgressBar>(ResourceIdsGroupW.volume_progress_bar)!!
        volumeText = mediaProgressLayer.findViewById<TextView>(ResourceIdsGroupW.volume_text)!!
        // Touches on the progress layer go to the gesture detector. setLandscape(false) removes
        // this listener and the landscape paths add it again.
        mediaProgressLayer.setOnTouchListener { view, event -> handleTouch(view, event) }
        headerText = headerView?.findViewById(ResourceIdsGroupW.player_header_text)

        // Default targets for the portrait start. restoreVisibilities then applies them to the
        // views in getControlViews. volumeUpButton and adButton are saved but not in that list, so
        // restoring leaves them as the layout inflated them; for example, backIcon becomes
        // INVISIBLE while favoriteIcon stays INVISIBLE.
        saveVisibility(topStartIcon, View.GONE)
        saveVisibility(topEndIcon, View.VISIBLE)
        saveVisibility(restartButton, View.GONE)
        saveVisibility(backIcon, View.INVISIBLE)
        saveVisibility(skipButton, View.GONE)
        saveVisibility(titleText, View.GONE)
        saveVisibility(subtitleText, View.VISIBLE)
        saveVisibility(favoriteIcon, View.INVISIBLE)
        saveVisibility(audioButton, View.GONE)
        saveVisibility(subtitleButton, View.GONE)
        saveVisibility(recordButton, View.VISIBLE)
        saveVisibility(shareIcon, View.VISIBLE)
        saveVisibility(descriptionText, View.GONE)
        saveVisibility(logoImage, View.GONE)
        saveVisibility(volumeUpButton, View.GONE)
        saveVisibility(adButton, View.GONE)

        restoreVisibilities()

        // Only brightness, volume, the end of a gesture and a forward swipe have effects; the
        // absolute-move, mode-change and backward-swipe callbacks are empty.
        gestureListener = object : PlayerGestureDetector.GestureListener {
            override fun onAbsoluteMove(currentX: Int, currentY: Int, startX: Int, startY: Int) {
            }

            override fun setBrightness(brightness: Float) {
                // Has no effect while locked or in portrait.
                if (!isLocked && isLandscapeMode()) {
                    updateVolumeBarColor()

                    // The screen level is clamped to at least 0.01, but the bar shows the
                    // unclamped value. For example, 0.005 sets the screen to 0.01 while the bar
                    // shows (0.005 * 100).toInt() = 0.
                    val adjustedBrightness = if (brightness < 0.01f) 0.01f else brightness

                    setBrightnessLevel(adjustedBrightness)
                    // maxBrightness is 1.0f, so the bar's max is 100 and the shown value reads as
                    // a percentage.
                    volumeBar.max = (maxBrightness * 100).toInt()
                    setVolumeProgress((brightness * 100).toInt())

                    // A fade is queued 200 ms after each change. The first to run cancels the
                    // rest, so a burst of gesture events yields one fade.
                    mediaProgressLayer.postDelayed(hideRunnable, 200)
                }
            }

            override val maxBrightness: Float get() = 1.0f

            // Acts as a tap toggle. With the controller fully shown, an open remote is closed
            // first and the controller stays; a second tap hides both. With the controller hidden,
            // it is shown.
            override fun onGestureEnd() {
                pendingView?.apply {
                    if (visibility == View.VISIBLE) gone()
                }
                if (playerView.isControllerFullyVisible) {
                    val remote = remoteView
                    if (remote != null && remote.isShown) {
                        remote.gone()
                    } else {
                        hideRemoteAndController()
                    }
                } else {
                    showPlayerController()
                }
            }

            override val maxVolume: Int get() = getVolumeController().maxVolume

            // Reads 0 when the context is not an Activity and no brightness controller exists.
            override val brightness: Float get() = getBrightnessController()?.screenBrightness ?: 0f

            override fun onAbsoluteStart(startX: Int, startY: Int) {
            }

            override val volume: Int get() = getVolumeController().volume

            override fun onModeChanged(
                previousMode: PlayerGestureDetector.GestureMode,
                currentMode: PlayerGestureDetector.GestureMode
            ) {
            }

            override fun onSwipeBackward() {
            }

            override fun onAbsoluteEnd(currentX: Int, currentY: Int, startX: Int, startY: Int) {
            }

            override val width: Int get() = mediaProgressLayer.width

            override val height: Int get() = mediaProgressLayer.height

            // A forward swipe counts as a title click, but only when the title is visible in
            // landscape.
            override fun onSwipeForward() {
                val title = titleText
                if (title != null && title.visibility == View.VISIBLE && isLandscapeMode()) {
                    overlayListener?.onTitleClick()
                }
            }

            // Has no effect while locked or in portrait. The new volume is applied first, then the
            // bar's max is set from the volume controller, overriding the stream max that
            // setupVolumeBar just set.
            override fun onVolumeChanged(newVolume: Int) {
                if (!isLocked && isLandscapeMode()) {
                    setupVolumeBar()
                    getVolumeController().setVolume(newVolume)
                    brightnessBar.max = maxVolume
                    showBrightnessLevel(newVolume)

                    mediaProgressLayer.postDelayed(hideRunnable, 200)
                }
            }
        }
        gestureController = PlayerGestureDetector(mediaProgressLayer.context, gestureListener)
    }

    private fun showPlayerController() {
        controllerView.showController()
    }

    /**
     * Lays out the controls for the current adMode. VAST and SCTE35 hide most controls and lock
     * the seek bar. NONE either restores the saved layout or, when locked, keeps the locked
     * layout. The close and settings buttons are then set by orientation in every mode.
     */
    private fun applyAdModeLayout() {
        when (adMode) {
            // Hides nearly every control. The time texts, compose view and seek bar keep their
            // visibility, but the seek bar is locked and disabled.
            AdMode.VAST -> {
                topStartIcon?.invisible()
                topEndIcon?.invisible()
                if (isLandscape) {
                    adButton?.invisible()
                } else {
                    adButton?.gone()
                }
                volumeUpButton?.gone()
                recordButton?.gone()
                channelUpButton?.gone()
                channelDownButton?.gone()
                shareIcon?.gone()
                restartButton?.gone()
                backIcon?.invisible()
                skipButton?.gone()
                titleText?.gone()
                if (isLandscape) {
                    favoriteIcon?.invisible()
                } else {
                    favoriteIcon?.gone()
                }
                subtitleText?.gone()
                audioButton?.invisible()
                subtitleButton?.invisible()
                seekBar?.locked = true
                setSeekBarEnabled(false)
            }

            // Also hides the time texts, compose view and seek bar. The channel buttons follow the
            // same split-control rule as init, and restart stays available for two seek modes.
            AdMode.SCTE35 -> {
                topStartIcon?.invisible()
                topEndIcon?.invisible()
                if (isLandscape) {
                    adButton?.invisible()
                } else {
                    adButton?.gone()
                }
                volumeUpButton?.gone()
                recordButton?.gone()

                if (hasSplitControls) {
                    if (isLandscape) {
                        channelUpButton?.visible()
                        channelDownButton?.gone()
                    } else {
                        channelUpButton?.gone()
                        channelDownButton?.visible()
                    }
                } else {
                    channelUpButton?.gone()
                    channelDownButton?.gone()
                }

                shareIcon?.gone()
                // Only LIVE_WITH_RESTART_AND_IN_PAST and RESTART_IN_PAST keep the restart button
                // visible during this ad type.
                if (seekMode == SeekMode.LIVE_WITH_RESTART_AND_IN_PAST || seekMode == SeekMode.RESTART_IN_PAST) {
                    restartButton?.visible()
                } else {
                    restartButton?.gone()
                }
                backIcon?.invisible()
                titleText?.gone()
                subtitleText?.gone()
                audioButton?.invisible()
                subtitleButton?.invisible()
                leftTimeText?.invisible()
                rightTimeText?.invisible()
                positionText?.invisible()
                composeView.invisible()
                seekBar?.invisible()
                seekBar?.locked = true
                setSeekBarEnabled(false)
            }

            else -> {
                // When locked, the ad button takes the volume button's place in landscape. The
                // saved layout is not restored here, so the locked layout stays until
                // clearLockedState.
                if (isLocked) {
                    if (isLandscape) {
                        adButton?.visible()
                    } else {
                        adButton?.gone()
                    }
                    volumeUpButton?.gone()
                } else {
                    if (isLandscape) {
                        volumeUpButton?.visible()
                    } else {
                        volumeUpButton?.gone()
                    }
                    adButton?.gone()
                    seekBar?.locked = false
                    // Brings back the snapshot taken by setAdMode or enterLockedMode, and the seek
                    // state captured with it.
                    restoreVisibilities()
                    restoreSeekEnabled()
                }
                leftTimeText?.visible()
                rightTimeText?.visible()
                positionText?.visible()
                composeView.visible()
                seekBar?.visible()
                // Reinstalls gesture handling, which setLandscape(false) removes in portrait.
                if (isLandscape) {
                    mediaProgressLayer.setOnTouchListener { view, event -> handleTouch(view, event) }
                }
            }
        }
        // These two buttons are saved as well as set, so a later restoreVisibilities keeps the
        // same orientation-based choice.
        if (isLandscape) {
            saveVisibility(closeButton, View.VISIBLE)
            saveVisibility(settingsButton, View.GONE)
            closeButton?.visible()
            settingsButton?.gone()
        } else {
            saveVisibility(closeButton, View.GONE)
            saveVisibility(settingsButton, View.VISIBLE)
            closeButton?.gone()
            settingsButton?.visible()
        }
    }

    /**
     * Cancels pending hide posts and fades the layer from opaque to transparent over 900 ms.
     */
    private fun fadeOutMediaProgressLayer() {
        mediaProgressLayer.removeCallbacks(hideRunnable)

        val fadeOut: Animation = AlphaAnimation(1f, 0f)
        fadeOut.setAnimationListener(FadeAnimationListener())
        fadeOut.duration = 900
        // Keeps the layer at zero alpha after the animation ends, although its visibility stays
        // unchanged.
        fadeOut.fillAfter = true

        mediaProgressLayer.startAnimation(fadeOut)
    }

    private fun createVolumeController(): AudioVolumeController {
        return AudioVolumeController(mediaProgressLayer.context)
    }

    /**
     * The views that saveVisibilities and restoreVisibilities handle as a group. volumeUpButton,
     * adButton, the time texts and the seek bar are not included; callers set those directly.
     */
    private fun getControlViews(): List<View?> {
        return listOf(
            topStartIcon,
            topEndIcon,
            restartButton,
            backIcon,
            skipButton,
            titleText,
            favoriteIcon,
            subtitleText,
            audioButton,
            subtitleButton,
            recordButton,
            shareIcon,
            closeButton,
            settingsButton,
            descriptionText,
            logoImage,
            channelUpButton,
            channelDownButton
        )
    }

    /**
     * Created lazily, and only when the progress layer's context is an Activity. Otherwise it
     * stays null and every brightness call is a no-op; creation is tried again on each call.
     */
    private fun getBrightnessController(): ScreenBrightnessController? {
        if (brightnessController == null && mediaProgressLayer.context is Activity) {
            brightnessController = ScreenBrightnessController.fromActivity(mediaProgressLayer.context as Activity)
        }
        return brightnessController
    }

    private fun getVolumeController(): AudioVolumeController = volumeControllerLazy

    /**
     * Callbacks for overlay clicks and gestures. Methods with a body are optional.
     * onChannelUpDown, onAudioClick, onShareClick, onTopEndClick, onMoreClick, onTitleClick,
     * onSettingsClick and onAdClick have no default and must be implemented.
     */
    interface OverlayListener {
        fun onTopStartClick() {}
        fun onPipEntered() {}
        fun onCloseClick() {}
        fun onSubtitleClick() {}

        fun onChannelSelected(channel: Channel) {}
        fun onInfoClick() {}
        fun onRecordClick() {}
        fun onRestartClick() {}
        fun onFavoriteClick() {}
        fun onChannelUpDown()
        fun onPreviousClick() {}
        fun onAudioClick()
        fun onShareClick()
        fun onTopEndClick()
        fun onMoreClick()
        fun onNextClick() {}
        fun onTitleClick()
        fun onBackClick() {}
        fun onSettingsClick()
        fun onAdClick()
    }

    /**
     * In setSeekMode, NO_SEEK and LIVE_NO_RESTART share one layout, as do
     * LIVE_NO_RESTART_AND_IN_PAST and LIVE_WITH_RESTART. The restart button shows only for
     * LIVE_WITH_RESTART_AND_IN_PAST and RESTART_IN_PAST.
     */
    enum class SeekMode(
        private val mode: Int
    ) {
        NO_SEEK(0x00),
        LIVE_NO_RESTART(0x01),
        LIVE_NO_RESTART_AND_IN_PAST(0x02),
        LIVE_WITH_RESTART_AND_IN_PAST(0x03),
        LIVE_WITH_RESTART(0x04),
        RESTART_IN_PAST(0x05),
        VOD(0x06),
        VOD_PORTRAIT(0x7)
    }

    /**
     * VAST and SCTE35 each have their own override layout in applyAdModeLayout; NONE is normal
     * playback.
     */
    enum class AdMode {
        VAST,
        SCTE35,
        NONE
    }

    /**
     * All three callbacks return Unit, so the fade triggers nothing when it ends.
     */
    private class FadeAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) = Unit
        override fun onAnimationEnd(animation: Animation) = Unit
        override fun onAnimationRepeat(animation: Animation) = Unit
    }

    /**
     * Gives eleven controls a touch area widened by 10f; it does not touch the drawables.
     */
    private fun applyRoundedCorners() {
        backIcon?.let { it.extendTouchArea(10f) }
        restartButton?.let { it.extendTouchArea(10f) }
        settingsButton?.let { it.extendTouchArea(10f) }
        closeButton?.let { it.extendTouchArea(10f) }
        recordButton?.let { it.extendTouchArea(10f) }
        channelUpButton?.let { it.extendTouchArea(10f) }
        channelDownButton?.let { it.extendTouchArea(10f) }
        volumeUpButton?.let { it.extendTouchArea(10f) }
        adButton?.let { it.extendTouchArea(10f) }
        favoriteIcon?.let { it.extendTouchArea(10f) }
        shareIcon?.let { it.extendTouchArea(10f) }
    }

    /**
     * Returns the detector's result, which tells the view system whether the touch was consumed.
     */
    private fun handleTouch(view: View, event: MotionEvent): Boolean {
        return gestureController.onTouch(event)
    }

    /**
     * A view without a saved entry keeps its current visibility.
     */
    private fun restoreVisibilities() {
        getControlViews().forEach { restoreVisibility(it) }
    }

    private fun restoreSeekEnabled() {
        setSeekBarEnabled(seekEnabled)
    }

    private fun restoreVisibility(view: View?) {
        if (view == null) return
        savedVisibilities[view.id]?.let { view.visibility = it }
    }

    /**
     * Snapshots the live visibilities only in normal, unlocked mode, so a layout forced by an ad
     * or by locking never overwrites the state to restore.
     */
    private fun saveVisibilities() {
        if (adMode != AdMode.NONE || isLocked) return
        getControlViews().forEach { saveVisibility(it) }
    }

    /**
     * Without an argument, records the seek bar's current enabled state, which is false when there
     * is no seek bar. This only stores the value; restoreSeekEnabled applies it.
     */
    private fun setSeekEnabled(enabled: Boolean? = null) {
        seekEnabled = enabled ?: (seekBar?.isEnabled ?: false)
    }

    /**
     * Stores the given target, or the view's current visibility when none is given, under the
     * view's id. Views that share an id share one entry.
     */
    private fun saveVisibility(view: View?, visibility: Int? = null) {
        view?.let { savedVisibilities[it.id] = visibility ?: it.visibility }
    }

    /**
     * Remembers the level for reapplyBrightness and applies it through the controller when there
     * is one.
     */
    private fun setBrightnessLevel(level: Float) {
        brightnessLevel = level
        getBrightnessController()?.setScreenBrightness(level)
    }

    fun setChannels(channels: List<Channel>) {
        remoteView?.channels = channels
    }

    private fun setClickListenerIfPresent(view: View?, listener: View.OnClickListener?) {
        view?.setOnClickListener(listener)
    }

    /**
     * Sets the bar's max to the music stream's max volume when the audio service is available,
     * then tints it.
     */
    private fun setupVolumeBar() {
        val audioManager = mediaProgressLayer.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        audioManager?.let { brightnessBar.max = it.getStreamMaxVolume(AudioManager.STREAM_MUSIC) }
        tintProgressBar(ContextCompat.getColor(mediaProgressLayer.context, ColorResources.progress_tint), brightnessBar)
    }

    /**
     * A disabled seek bar also hides its thumb.
     */
    private fun setSeekBarEnabled(enabled: Boolean) {
        seekBar?.isEnabled = enabled
        seekBar?.hideThumb = !enabled
    }

    private fun updateVolumeBarColor() {
        tintProgressBar(ContextCompat.getColor(mediaProgressLayer.context, ColorResources.progress_tint), volumeBar)
    }

    /**
     * Shows the volume bar and its text and hides the brightness pair, so only one pair shows at a
     * time.
     */
    private fun setVolumeProgress(progress: Int) {
        volumeBar.progress = progress
        volumeText.setText(progress.toString())
        volumeBar.visible()
        volumeText.visible()
        brightnessBar.gone()
        brightnessText.gone()
    }

    private fun setBrightnessProgress(progress: Int) {
        brightnessBar.progress = progress
        brightnessText.setText(progress.toString())
        volumeBar.gone()
        volumeText.gone()
        brightnessBar.visible()
        brightnessText.visible()
    }

    /**
     * Tints only the last layer of the progress drawable, the one drawn on top, with SRC_IN so its
     * shape keeps its alpha.
     */
    private fun tintProgressBar(color: Int, progressBar: VerticalProgressBar) {
        // The progress drawable must be a LayerDrawable; any other type throws here.
        val drawable = progressBar.progressDrawable as LayerDrawable
        if (drawable.numberOfLayers > 0) {
            val lastLayer = drawable.getDrawable(drawable.numberOfLayers - 1)
            lastLayer.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Makes the progress layer visible again after an earlier fade set its visibility aside.
     */
    private fun showBrightnessLevel(brightnessLevel: Int) {
        mediaProgressLayer.visible()
        setBrightnessProgress(brightnessLevel)

        // At 0 the number is cleared and the muted icon shows; any other value keeps its number
        // and shows the volume icon.
        if (brightnessLevel == 0) {
            brightnessText.text = ""
            brightnessText.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.ic_volume_muted, 0)
        } else {
            brightnessText.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.ic_volume, 0)
        }
    }

    /**
     * Passes the listener and the flag to PlayerSeekBar.wrapSeekBarListener and sets the touch
     * listener directly.
     */
    @Suppress("SameParameterValue")
    fun setSeekListenersWithFlag(
        seekBarChangeListener: SeekBar.OnSeekBarChangeListener?,
        touchListener: View.OnTouchListener?,
        boolean: Boolean
    ) {
        seekBar?.wrapSeekBarListener(seekBarChangeListener, boolean)
        seekBar?.setOnTouchListener(touchListener)
    }

    /**
     * Detaches the seek bar's listeners and the click listener of most controls, so the overlay
     * stops forwarding their events.
     */
    fun clearSeekListeners() {
        seekBar?.setOnSeekBarChangeListener(null)
        seekBar?.setOnTouchListener(null)
        setClickListenerIfPresent(backIcon, null)
        setClickListenerIfPresent(restartButton, null)
        setClickListenerIfPresent(settingsButton, null)
        setClickListenerIfPresent(closeButton, null)
        setClickListenerIfPresent(recordButton, null)
        setClickListenerIfPresent(channelUpButton, null)
        setClickListenerIfPresent(channelDownButton, null)
        setClickListenerIfPresent(volumeUpButton, null)
        setClickListenerIfPresent(adButton, null)
        setClickListenerIfPresent(previousButton, null)
        setClickListenerIfPresent(castButton, null)
        setClickListenerIfPresent(channelNumberText, null)
        setClickListenerIfPresent(titleText, null)
        setClickListenerIfPresent(subtitleText, null)
        setClickListenerIfPresent(shareIcon, null)
        setClickListenerIfPresent(favoriteIcon, null)
        setClickListenerIfPresent(topStartIcon, null)
        setClickListenerIfPresent(topEndIcon, null)
    }

    /**
     * Hands brightness back through the controller; reapplyBrightness can set the remembered level
     * again later.
     */
    fun releaseBrightnessController() {
        getBrightnessController()?.resetBrightness()
    }

    /**
     * Does nothing before the first brightness gesture, when no level is remembered.
     */
    fun reapplyBrightness() {
        brightnessLevel?.let { level ->
            getBrightnessController()?.setScreenBrightness(level)
        }
    }

    fun hideRemoteAndController() {
        remoteView?.gone()
        controllerView.hideController()
    }

    fun hideHeaderText() {
        headerText?.invisible()
    }

    /**
     * Stores INVISIBLE for both top icons and applies it only in normal mode. During an ad the
     * target waits in the map until the ad ends.
     */
    fun hideIcons() {
        saveVisibility(topStartIcon, View.INVISIBLE)
        saveVisibility(topEndIcon, View.INVISIBLE)
        if (adMode == AdMode.NONE) {
            restoreVisibility(topStartIcon)
            restoreVisibility(topEndIcon)
        }
    }

    /**
     * Shows the play or the pause icon, whichever matches the player's state, where hideIcons
     * hid both.
     */
    fun showIcons() {
        // A missing player counts as not playing, so the primary icons show.
        if (playerView.player?.isPlaying == true) showSecondaryIcons() else showPrimaryIcons()
    }

    /**
     * While the player buffers, neither the play nor the pause icon shows; the next ready state
     * brings one back.
     */
    fun showBuffering() {
        hideIcons()
    }

    /**
     * The playback overlays cover the player, so the channel remote is closed.
     */
    fun showOverlay() {
        remoteView?.gone()
    }

    /**
     * At the end of a seek-bar drag the controller stays shown and its hide timeout starts again.
     */
    fun finishSeek() {
        // Does nothing when the controller is hidden, so the end of a drag never brings it back by
        // itself.
        if (controllerView.isControllerFullyVisible) {
            showPlayerController()
        }
    }

    fun isLandscapeMode() = isLandscape

    fun isLocked() = isLocked

    /**
     * True for the three modes whose names include WITH_RESTART or RESTART; setSeekMode uses it to
     * tint the back icon.
     */
    fun supportsRestart(): Boolean {
        return seekMode == SeekMode.LIVE_WITH_RESTART_AND_IN_PAST ||
            seekMode == SeekMode.LIVE_WITH_RESTART || seekMode == SeekMode.RESTART_IN_PAST
    }

    /**
     * Snapshots the layout and the seek state only in normal mode; during an ad the snapshot taken
     * by setAdMode is kept. The locked layout is applied in both cases, leaving the ad button as
     * the visible control and locking the seek bar.
     */
    fun enterLockedMode() {
        if (adMode == AdMode.NONE) {
            saveVisibilities()
            setSeekEnabled()
        }
        isLocked = true
        topStartIcon?.invisible()
        topEndIcon?.invisible()
        adButton?.visible()
        volumeUpButton?.gone()
        recordButton?.gone()
        channelUpButton?.gone()
        channelDownButton?.gone()
        shareIcon?.gone()
        restartButton?.gone()
        backIcon?.invisible()
        skipButton?.gone()
        titleText?.gone()
        favoriteIcon?.invisible()
        subtitleText?.gone()
        closeButton?.gone()
        settingsButton?.gone()
        audioButton?.invisible()
        subtitleButton?.invisible()
        seekBar?.locked = true
        setSeekBarEnabled(false)
    }

    /**
     * Targets the start icon VISIBLE and the end icon INVISIBLE; showSecondaryIcons swaps them.
     * Both are applied only in normal mode.
     */
    fun showPrimaryIcons() {
        saveVisibility(topStartIcon, View.VISIBLE)
        saveVisibility(topEndIcon, View.INVISIBLE)
        if (adMode == AdMode.NONE) {
            restoreVisibility(topStartIcon)
            restoreVisibility(topEndIcon)
        }
    }

    /**
     * The subtitle text shows only in landscape. The view's resulting visibility is saved, so for
     * example shown=true in portrait saves GONE.
     */
    fun setSubtitleVisible(shown: Boolean) {
        if (shown) {
            subtitleText?.let { if (isLandscape) it.visible() else it.gone() }
            hasOverlayText = true
        } else {
            subtitleText?.gone()
            hasOverlayText = false
        }
        saveVisibility(subtitleText)
    }

    /**
     * Brings back the state saved by enterLockedMode or setAdMode and the seek state captured
     * then. During an ad the ad layout is applied again instead, and the saved state waits for its
     * end.
     */
    fun clearLockedState() {
        // Cleared before either path, so when the ad ends applyAdModeLayout takes its unlocked
        // branch and restores.
        isLocked = false
        if (adMode != AdMode.NONE) {
            applyAdModeLayout()
            return
        }
        seekBar?.locked = false
        adButton?.gone()
        if (isLandscape) {
            volumeUpButton?.visible()
        } else {
            volumeUpButton?.gone()
        }
        restoreVisibilities()
        restoreSeekEnabled()
    }

    /**
     * An empty or null text clears and hides the view. Otherwise the text shows only in landscape
     * with no ad.
     */
    fun setTitle(text: String?) {
        val view = titleText
        if (view != null) {
            if (text.isNullOrEmpty()) {
                view.text = null
                view.gone()
                hasTitle = false
            } else {
                view.text = text
                if (isLandscapeMode() && adMode == AdMode.NONE) view.visible() else view.gone()
                hasTitle = true
            }
            // The saved target ignores the ad mode. For example, a title in landscape during an ad
            // is GONE now but saved as VISIBLE for the restore.
            saveVisibility(view, if (hasTitle && isLandscapeMode()) View.VISIBLE else View.GONE)
        }
    }

    fun setRecordIcon(isRecording: Boolean) {
        if (isRecording) {
            recordButton?.setImageResource(Drawables.ic_record_active)
        } else {
            recordButton?.setImageResource(Drawables.ic_record)
        }
    }

    fun getComposeView(): ComposeView {
        return composeView
    }

    /**
     * These getters expose views that the layout may lack, so callers must handle null.
     */
    fun getRightTimeText(): TextView? {
        return rightTimeText
    }

    fun getSeekBar(): AppCompatSeekBar? {
        return seekBar
    }

    fun getPositionText(): TextView? {
        return positionText
    }

    fun getLeftTimeText(): TextView? {
        return leftTimeText
    }

    /**
     * Targets the start icon INVISIBLE and the end icon VISIBLE, applied only in normal mode.
     */
    fun showSecondaryIcons() {
        saveVisibility(topStartIcon, View.INVISIBLE)
        saveVisibility(topEndIcon, View.VISIBLE)
        if (adMode == AdMode.NONE) {
            restoreVisibility(topStartIcon)
            restoreVisibility(topEndIcon)
        }
    }

    /**
     * Repeating the current mode returns at once, with no layout change and no analytics event.
     */
    fun setAdMode(adMode: AdMode) {
        if (this.adMode == adMode) return
        // Snapshots only when leaving normal mode while unlocked. Moving from VAST to SCTE35 keeps
        // the earlier snapshot.
        if (this.adMode == AdMode.NONE && !isLocked()) {
            saveVisibilities()
            setSeekEnabled()
        }
        this.adMode = adMode
        applyAdModeLayout()
        // Reports the mode's lowercase name, such as vast, under the ad-mode analytics key.
        AnalyticsEvents.trackEvent(
            mediaProgressLayer.context.getString(ResourceIds.analytics_ad_mode),
            adMode.name.lowercase()
        )
    }

    /**
     * Writes per-orientation targets for the controls into the map, then calls setSeekMode. In
     * normal mode setSeekMode applies them; during an ad it applies the ad layout instead.
     */
    fun setLandscape(isLandscape: Boolean) {
        this.isLandscape = isLandscape
        if (isLandscape) {
            saveVisibility(logoImage, if (hasLogo) View.VISIBLE else View.GONE)
            saveVisibility(descriptionText, View.VISIBLE)
            saveVisibility(shareIcon, View.VISIBLE)
            saveVisibility(titleText, if (hasTitle) View.VISIBLE else View.GONE)
            saveVisibility(subtitleText, if (hasOverlayText) View.VISIBLE else View.GONE)
            saveVisibility(favoriteIcon, if (isIconEnabled) View.VISIBLE else View.GONE)
            saveVisibility(volumeUpButton, if (isLocked) View.GONE else View.VISIBLE)
            // When locked, the ad button is targeted VISIBLE and the volume button GONE, matching
            // the locked layout.
            saveVisibility(adButton, if (isLocked) View.VISIBLE else View.GONE)
            saveVisibility(closeButton, View.VISIBLE)
            saveVisibility(settingsButton, View.GONE)
            saveVisibility(recordButton, View.VISIBLE)
            saveVisibility(channelDownButton, View.GONE)
            saveVisibility(channelUpButton, if (hasSplitControls) View.VISIBLE else View.GONE)
            setSeekMode(seekMode)
            if (adMode == AdMode.NONE) {
                if (isLocked) {
                    adButton?.visible()
                    volumeUpButton?.gone()
                } else {
                    adButton?.gone()
                    volumeUpButton?.visible()
                }
                // Landscape with no ad reinstalls gesture handling and puts the ad and volume
                // buttons back for the locked or unlocked state.
                mediaProgressLayer.setOnTouchListener { v, event -> handleTouch(v, event) }
            }
            reapplyBrightness()
        } else {
            saveVisibility(logoImage, View.GONE)
            saveVisibility(descriptionText, View.GONE)
            saveVisibility(shareIcon, View.GONE)
            saveVisibility(titleText, View.GONE)
            saveVisibility(subtitleText, View.GONE)
            saveVisibility(favoriteIcon, View.GONE)
            saveVisibility(volumeUpButton, View.GONE)
            saveVisibility(adButton, View.GONE)
            saveVisibility(closeButton, View.GONE)
            saveVisibility(settingsButton, View.VISIBLE)
            saveVisibility(recordButton, View.GONE)
            saveVisibility(channelUpButton, View.GONE)
            saveVisibility(channelDownButton, if (hasSplitControls) View.VISIBLE else View.GONE)
            setSeekMode(seekMode)
            if (adMode == AdMode.NONE) {
                volumeUpButton?.gone()
                adButton?.gone()
            }
            // Portrait turns gestures off and hands brightness back; the landscape branch
            // reapplies the remembered level.
            mediaProgressLayer.setOnTouchListener(null)
            releaseBrightnessController()
        }
    }

    /**
     * Dispatches by view id. Button ids map to callbacks with other names: the volume-up button
     * calls onMoreClick and the cast button calls onNextClick. Views with no matching id do
     * nothing.
     */
    override fun onClick(view: View) {
        var analyticsLabel: String? = null
        when {
            view.id == ResourceIdsGroupW.player_settings_button -> overlayListener?.onSettingsClick()
            view.id == ResourceIdsGroupW.player_close_button -> overlayListener?.onCloseClick()
            view.id == ResourceIdsGroupW.player_top_end_icon -> overlayListener?.onTopEndClick()
            view.id == ResourceIdsGroupW.player_top_start_icon -> overlayListener?.onTopStartClick()
            view.id == ResourceIdsGroupW.player_record_button -> overlayListener?.onRecordClick()
            view.id == ResourceIdsGroupW.player_channel_up_button ||
                view.id == ResourceIdsGroupW.player_channel_down_button -> overlayListener?.onChannelUpDown()

            view.id == ResourceIdsGroupW.player_volume_up_button -> overlayListener?.onMoreClick()
            view.id == ResourceIdsGroupW.player_ad_button -> {
                overlayListener?.onAdClick()
                analyticsLabel = mediaProgressLayer.context.getString(ResourceIds.analytics_ad_button)
            }

            view.id == ResourceIdsGroupW.player_back_icon -> {
                overlayListener?.onBackClick()
                analyticsLabel = mediaProgressLayer.context.getString(ResourceIds.analytics_back)
            }

            view.id == ResourceIdsGroupW.player_restart_button -> {
                overlayListener?.onRestartClick()
                analyticsLabel = mediaProgressLayer.context.getString(ResourceIds.analytics_restart)
            }

            view.id == ResourceIdsGroupW.player_title -> overlayListener?.onTitleClick()
            view.id == ResourceIdsGroupW.player_subtitle -> overlayListener?.onInfoClick()
            view.id == ResourceIdsGroupW.player_share_icon -> overlayListener?.onShareClick()
            view.id == ResourceIdsGroupW.player_favorite_icon -> overlayListener?.onFavoriteClick()
            // The previous and cast buttons close the channel remote before they notify the
            // listener.
            view.id == ResourceIdsGroupW.player_previous_button -> {
                remoteView?.gone()
                overlayListener?.onPreviousClick()
            }

            view.id == ResourceIdsGroupW.player_cast_button -> {
                remoteView?.gone()
                overlayListener?.onNextClick()
            }

            // Opens or closes the channel remote; no listener callback fires for this view.
            view.id == ResourceIdsGroupW.player_channel_number -> {
                remoteView?.let { rv ->
                    if (rv.isShown) {
                        rv.gone()
                    } else {
                        rv.visible()
                    }
                }
            }

            view.id == ResourceIdsGroupW.player_audio_button -> overlayListener?.onAudioClick()
            view.id == ResourceIdsGroupW.player_subtitle_button -> overlayListener?.onSubtitleClick()
        }
        // Only the ad, back and restart branches set a label, which goes to
        // AnalyticsEvents.trackError.
        if (analyticsLabel != null) {
            AnalyticsEvents.trackError(analyticsLabel)
        }
    }

    /**
     * Replaces the seek bar's change and touch listeners; either can be null to detach it.
     */
    fun setSeekListeners(
        seekBarChangeListener: SeekBar.OnSeekBarChangeListener?,
        touchListener: View.OnTouchListener?
    ) {
        seekBar?.setOnSeekBarChangeListener(seekBarChangeListener)
        seekBar?.setOnTouchListener(touchListener)
    }

    fun setHeaderVisible(visible: Boolean) {
        if (visible) {
            headerView?.invisible()
        } else {
            headerView?.visible()
        }
    }

    /**
     * Passing null detaches it; every callback site uses a safe call.
     */
    fun setOverlayListener(listener: OverlayListener?) {
        overlayListener = listener
    }

    /**
     * A null URL marks that there is no logo. Otherwise Glide loads the image into the view, which
     * shows only in landscape.
     */
    fun setLogo(context: Context, logoUrl: String?) {
        if (logoUrl != null) {
            hasLogo = true
            logoImage?.let { imageView ->
                Glide.with(context).load(logoUrl).into(imageView)
            }
        } else {
            hasLogo = false
        }
        if (hasLogo && isLandscape) {
            logoImage?.visible()
        } else {
            logoImage?.gone()
        }
    }

    /**
     * Only the text is set; the view's visibility comes from the targets saved by setLandscape.
     */
    fun setDescription(description: String?) {
        descriptionText?.text = description
    }

    /**
     * Hiding uses INVISIBLE, not GONE. Showing is landscape only; the resulting visibility is
     * saved, and a later setSeekMode or setLandscape may replace it.
     */
    fun setFavoriteVisible(show: Boolean) {
        if (show) {
            favoriteIcon?.let { icon ->
                if (isLandscape) icon.visible() else icon.gone()
            }
            isIconEnabled = true
        } else {
            favoriteIcon?.invisible()
            isIconEnabled = false
        }
        saveVisibility(favoriteIcon)
    }

    /**
     * Saves targets for restart, back, favorite, skip, audio and subtitle, and the seek state, for
     * the given mode. It then tints the back icon and either applies the targets or reapplies the
     * ad layout.
     */
    fun setSeekMode(seekMode: SeekMode) {
        this.seekMode = seekMode
        // Skip shows in landscape only. Top-row icons hidden here keep their space in landscape
        // (INVISIBLE) and are removed in portrait (GONE).
        val skipVisibility = if (isLandscape) View.VISIBLE else View.GONE
        val topVisibility = if (isLandscape) View.INVISIBLE else View.GONE
        when (seekMode) {
            SeekMode.NO_SEEK, SeekMode.LIVE_NO_RESTART -> {
                saveVisibility(restartButton, View.GONE)
                saveVisibility(backIcon, View.VISIBLE)
                saveVisibility(favoriteIcon, topVisibility)
                saveVisibility(skipButton, skipVisibility)
                saveVisibility(audioButton, View.GONE)
                saveVisibility(subtitleButton, View.GONE)
                // Seeking is off for both live modes without past playback.
                setSeekEnabled(false)
            }

            SeekMode.LIVE_NO_RESTART_AND_IN_PAST, SeekMode.LIVE_WITH_RESTART -> {
                saveVisibility(restartButton, View.GONE)
                saveVisibility(backIcon, View.VISIBLE)
                saveVisibility(favoriteIcon, topVisibility)
                saveVisibility(skipButton, skipVisibility)
                saveVisibility(audioButton, View.GONE)
                saveVisibility(subtitleButton, View.GONE)
                setSeekEnabled(false)
            }

            SeekMode.LIVE_WITH_RESTART_AND_IN_PAST -> {
                saveVisibility(restartButton, View.VISIBLE)
                saveVisibility(backIcon, View.INVISIBLE)
                saveVisibility(favoriteIcon, topVisibility)
                saveVisibility(skipButton, skipVisibility)
                saveVisibility(audioButton, View.VISIBLE)
                saveVisibility(subtitleButton, View.VISIBLE)
                setSeekEnabled(true)
            }

            SeekMode.RESTART_IN_PAST -> {
                saveVisibility(restartButton, View.VISIBLE)
                saveVisibility(backIcon, View.INVISIBLE)
                saveVisibility(favoriteIcon, topVisibility)
                saveVisibility(skipButton, skipVisibility)
                saveVisibility(audioButton, View.VISIBLE)
                saveVisibility(subtitleButton, View.VISIBLE)
                setSeekEnabled(true)
            }

            SeekMode.VOD -> {
                saveVisibility(restartButton, View.GONE)
                saveVisibility(backIcon, View.INVISIBLE)
                // Favorite shows only when enabled and in landscape. For example, enabled in
                // portrait gives GONE and disabled in landscape gives INVISIBLE.
                saveVisibility(favoriteIcon, if (isIconEnabled && isLandscape) View.VISIBLE else topVisibility)
                saveVisibility(skipButton, View.GONE)
                saveVisibility(audioButton, View.VISIBLE)
                saveVisibility(subtitleButton, View.VISIBLE)
                setSeekEnabled(true)
            }

            SeekMode.VOD_PORTRAIT -> {
                saveVisibility(restartButton, View.GONE)
                saveVisibility(backIcon, View.INVISIBLE)
                saveVisibility(favoriteIcon, topVisibility)
                saveVisibility(skipButton, View.GONE)
                saveVisibility(audioButton, View.VISIBLE)
                saveVisibility(subtitleButton, View.VISIBLE)
                setSeekEnabled(true)
            }
        }

        // White when supportsRestart is true, otherwise the inactive icon color.
        backIcon?.setColorFilter(
            if (supportsRestart()) Color.WHITE else ContextCompat.getColor(
                mediaProgressLayer.context,
                ColorResources.icon_inactive
            )
        )

        // In normal mode the targets and the seek state are applied, then snapshotted again. The
        // snapshot step does nothing while locked.
        if (adMode == AdMode.NONE) {
            restoreVisibilities()
            restoreSeekEnabled()
            saveVisibilities()
        } else {
            applyAdModeLayout()
        }
    }

    /**
     * Shows the channel number, or a fixed literal when the number is missing. The remote receives
     * the raw number, which may be empty, and the title.
     */
    fun setChannel(data: Channel?) {
        val channelNumber = data?.number?.toString() ?: ""
        channelNumberText?.text = if (TextUtils.isEmpty(channelNumber)) "123" else channelNumber
        remoteView?.setChannelInfo(channelNumber, data?.title)
    }

    /**
     * Text of the header over the player, shown or hidden by setHeaderVisible.
     */
    fun setHeaderTitle(title: String?) {
        headerText?.text = title
    }

    /**
     * Without a program there is nothing to restart: the back icon, which setSeekMode tints by
     * supportsRestart, takes no clicks until a program is known.
     */
    fun setSupportsRestart(supported: Boolean) {
        backIcon?.isEnabled = supported
    }

    companion object {
        private val logger = LoggerFactory.getLogger(PlayerOverlay::class.java)
    }
}
