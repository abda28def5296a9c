/*
 * Drives radio playback for the UI, sending each play or pause request either to a Media3
 * MediaController bound to the app's playback service or to a Cast remote session, depending on
 * whether casting is active. Radio lists from the repository and the derived playback status are
 * folded into one mutable state, which is mapped to a read-only RadioState flow; one-off selection
 * events go through a buffered channel. Callers start it with init, which observes radios and then
 * either connects the controller or adopts the cast state. Requests made before a player is ready
 * are held in pendingRadioId and replayed by flushPendingRadio. Cast session callbacks hand
 * playback between the local and remote players, carrying selectedIndex and wasPlaying across.
 */
package app.radio.state

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import app.base.BaseApplication
import app.base.ColorResources
import app.base.Drawables
import app.base.ResourceIds
import app.quavatix.NotificationHolder
import app.extension.toMediaItem
import app.radio.RadioRepository
import com.dalrera.android.tv.radio.model.Radio
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.welvelia.android.gen8.core.app.cast.CastSessionHelper
import com.welvelia.android.gen8.core.app.cast.CastSessionListener
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import notification.NotificationConfig

class RadioPlaybackViewModel(
    private val application: Application,
    private val radioManager: RadioRepository,
    private val notificationDataService: NotificationHolder
) : AndroidViewModel(application) {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(RadioPlaybackViewModel::class.java)

        /**
         * Builds the view model from the Application in CreationExtras: checkNotNull throws if
         * APPLICATION_KEY is absent, and the cast throws if the application is not a
         * BaseApplication.
         */
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val component = (application as BaseApplication).sessionManager
                return RadioPlaybackViewModel(
                    application,
                    component.radioRepository,
                    component.notificationDataService
                ) as T
            }
        }
    }

    // player
    private var selectedIndex: Int? = null
    /**
     * Three states: null means no known user intent (it is reset at cast session start), true
     * means paused, false means play was requested; refreshPlaybackState treats null specially.
     */
    private var userPaused: Boolean? = null

    /**
     * Set on a player error and cleared only by playRadio; stateOf gives it priority over every
     * other status.
     */
    private var hasError: Boolean? = null
    /**
     * Whether local playback was running when a cast session began; onSessionStarted uses it to
     * continue on the receiver, and the cast Play branch uses it to force a reload.
     */
    private var wasPlaying = false
    /**
     * Assigned by connectMediaController; getMediaController checks isInitialized before touching
     * it.
     */
    private lateinit var mediaControllerFuture: ListenableFuture<MediaController>

    // UI state
    private val _state = MutableStateFlow(RadioViewModelState(isLoading = true))
    /**
     * Eagerly starts mapping when the view model is created, so value is current even with no
     * collector; the initial value comes from the isLoading = true state.
     */
    val uiStateFlow: StateFlow<RadioState> = _state.map { it.toRadioState() }.stateIn(viewModelScope, SharingStarted.Eagerly, _state.value.toRadioState())

    // Actions / events
    private val _uiEventsFlow = Channel<PlaybackEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to only one collector, and the buffer lets send return
     * without waiting for a collector.
     */
    val uiEventsFlow = _uiEventsFlow.receiveAsFlow()

    private fun emitRadioSelected(radio: Radio) {
        viewModelScope.launch { _uiEventsFlow.send(PlaybackEvent.RadioSelected(radio)) }
    }

    /**
     * While casting the local controller is not the source of truth, so the stored index is used;
     * otherwise the controller's index counts only when a media item is loaded, and null means not
     * connected.
     */
    private fun resolveCurrentIndex(): Int? =
        if (CastSessionHelper.INSTANCE.isCastActive()) selectedIndex
        else getMediaController()?.takeIf { it.currentMediaItem != null }?.currentMediaItemIndex

    /**
     * Null until the future completes; runCatching turns a failed or cancelled connection into
     * null as well.
     */
    private fun getMediaController(): MediaController? =
        if (::mediaControllerFuture.isInitialized && mediaControllerFuture.isDone) runCatching { mediaControllerFuture.get() }.getOrNull() else null

    private fun dispatchCastAction(index: Int, action: PlayerAction) {
        viewModelScope.launch {
            when (action) {
                PlayerAction.Play -> {
                    // A reload is needed when coming from local playback or when switching
                    // stations; e.g. selectedIndex 2, index 2, wasPlaying false goes to the resume
                    // branch instead.
                    if (wasPlaying || selectedIndex != index) {
                        wasPlaying = false
                        selectedIndex = index

                        // The selection event is sent before the repository is told to select the
                        // radio.
                        radioManager.getSortedRadios()[index].also {
                            emitRadioSelected(it)
                            radioManager.selectRadio(it.id)
                        }
                        userPaused = false

                    } else {
                        CastSessionHelper.INSTANCE.resumePlayback()
                        userPaused = false
                    }
                }

                PlayerAction.Pause -> {
                    CastSessionHelper.INSTANCE.pausePlayback()
                    userPaused = true
                }

                PlayerAction.Nothing -> {
                    // nothing
                }
            }

            // Runs after the action so the UI picks up the new userPaused value.
            refreshPlaybackState()
        }
    }

    private fun dispatchPlayerAction(index: Int, action: PlayerAction) {
        // Does nothing when no controller is connected.
        getMediaController()?.also { mediaController ->

            viewModelScope.launch {
                // apply player changes depending on action
                when (action) {
                    PlayerAction.Play, PlayerAction.Pause -> {

                        if (action == PlayerAction.Play) {
                            // The whole sorted list is loaded as the playlist only once, so
                            // playlist indexes match sorted radio indexes.
                            val shouldLoadMediaItems = mediaController.mediaItemCount == 0
                            if (shouldLoadMediaItems) {

                                val mediaItems = radioManager.getSortedRadios().map { it.toMediaItem(application) }
                                mediaController.setMediaItems(mediaItems, false)
                            }

                            // Seeks when switching stations or when already playing; e.g. playing
                            // index 3 and requesting 3 restarts that item at position 0.
                            if (mediaController.currentMediaItemIndex != index || mediaController.isPlaying) {
                                getMediaController()?.seekTo(index, 0L)
                            }

                            // prepare is needed after new items are set or after the player went
                            // idle, such as after an error.
                            mediaController.playWhenReady = true
                            mediaController.prepare()
                            mediaController.play()
                            userPaused = false

                        } else {
                            mediaController.pause()
                            userPaused = true
                        }
                    }

                    PlayerAction.Nothing -> {
                        // nothing
                    }
                }

                refreshPlaybackState()
            }
        }
    }

    private fun dispatchAction(index: Int, action: PlayerAction) {
        if (CastSessionHelper.INSTANCE.isCastActive()) {
            dispatchCastAction(index, action)
        } else {
            dispatchPlayerAction(index, action)
        }
    }

    /**
     * With casting already active there is no controller callback to clear loading, so this
     * refreshes the header and clears it directly.
     */
    private fun resetCastState() {
        syncSelectedRadio()
        _state.update { it.copy(isLoading = false) }
    }

    /**
     * Either adopts the cast state or connects a fresh local controller.
     */
    private fun releaseCurrentPlayer() {
        if (CastSessionHelper.INSTANCE.isCastActive()) {
            resetCastState()
        } else {
            connectMediaController()
        }
    }

    private fun connectMediaController() {
        val context = application
        // The !! throws if the application reports no service class.
        val serviceComponent = ComponentName(context, (application as BaseApplication).getServiceClass()!!)
        val sessionToken = SessionToken(context, serviceComponent)
        mediaControllerFuture = MediaController.Builder(context, sessionToken).buildAsync()
        // directExecutor runs onControllerConnected on whichever thread completes the future; each
        // call replaces the stored future.
        mediaControllerFuture.addListener({ onControllerConnected() }, MoreExecutors.directExecutor())
    }

    private fun observeRadios() {
        viewModelScope.launch {
            // Collects for the life of viewModelScope, copying every new list into the state.
            radioManager.radiosLiveData.asFlow().collect { list ->
                _state.update { it.copy(radios = list) }
            }
        }
    }

    // -----------------------------
    // Private app logic
    // -----------------------------
    private fun isControllerUnavailable(): Boolean =
        if (CastSessionHelper.INSTANCE.isCastActive()) CastSessionHelper.INSTANCE.isSessionConnecting() else (getMediaController() == null)

    /**
     * Null when there is no remote client or controller; callers compare with true or false, so
     * null matches neither.
     */
    private fun isPlayingNow(): Boolean? =
        if (CastSessionHelper.INSTANCE.isCastActive()) CastSessionHelper.INSTANCE.getRemoteMediaClient()?.isPlaying
        else getMediaController()?.isPlaying

    /** Flush pending radio request and mark loading done. */
    private fun flushPendingRadio() {
        _state.update { it.copy(isLoading = false) }
        // Nothing playing and no recorded pause becomes a pause, so stateOf reports Selected
        // instead of Loading.
        if (isPlayingNow() == false && userPaused != true) {
            userPaused = true
        }
        // Replays the held request without toggling a station already playing into pause, then
        // clears the id.
        pendingRadioId?.also { playRadio(it, playPauseIfPlaying = false) }.also { pendingRadioId = null }
    }

    /**
     * While set, refreshPlaybackState skips updates.
     */
    private var pendingRadioId: String? = null

    /**
     * Priority is error, then user pause, then playing; e.g. userPaused false with nothing playing
     * yet gives Loading.
     */
    private fun stateOf(): RadioState.Data.CurrentRadioState.PlaybackState = when {
        hasError == true -> RadioState.Data.CurrentRadioState.PlaybackState.Error
        userPaused == true -> RadioState.Data.CurrentRadioState.PlaybackState.Selected
        isPlayingNow() == true -> RadioState.Data.CurrentRadioState.PlaybackState.Playing
        else -> RadioState.Data.CurrentRadioState.PlaybackState.Loading
    }

    private suspend fun RadioViewModelState.buildSelectedRadio(currentIndex: Int): RadioViewModelState {
        // Looks up the radio by position, relying on playlist order matching the sorted radio
        // list.
        val radio = radioManager.getSortedRadios().get(currentIndex)

        val currentSelectedRadio = RadioState.Data.CurrentRadioState(
            RadioItemMapper.toItemData(radio), currentIndex, stateOf()
        )
        return copy(currentSelectedRadio = currentSelectedRadio)
    }

    /**
     * Sync UI with current playback or clear selection when no media.
     */
    private fun refreshPlaybackState() {
        // Skipped while a request is pending, so no selection is shown before that request is
        // applied.
        if (pendingRadioId != null) return

        viewModelScope.launch {
            // update may rerun this block if the state changes concurrently, so the index is
            // resolved inside it.
            _state.update { current ->
                val currentIndex = resolveCurrentIndex()
                when {
                    // An index of -1 counts as no item. With userPaused null, e.g. just after a
                    // cast session starts, a selection is shown only if the player reports
                    // playing.
                    currentIndex != null && currentIndex != -1 && userPaused != null -> current.buildSelectedRadio(currentIndex)
                    currentIndex != null && isPlayingNow() == true -> current.buildSelectedRadio(currentIndex)
                    else -> current.copy(currentSelectedRadio = null)
                }
            }
        }
    }

    private fun syncSelectedRadio() {
        _state.update {
            // Header text: subtitle while connecting, label once connected, none otherwise.
            it.copy(headerCastMessage = when {

                // if cast session is connecting
                CastSessionHelper.INSTANCE.isSessionConnecting() -> CastSessionHelper.INSTANCE.buildCastSubtitle()

                // If there is a connected session
                CastSessionHelper.INSTANCE.hasConnectedSession() -> CastSessionHelper.INSTANCE.buildCastLabel()

                // no cast at all
                else -> null
            })
        }

        viewModelScope.launch {
            // Recovers the index from the receiver only when a session is connected, remote media
            // is playing and no index was carried over from local playback.
            if (!CastSessionHelper.INSTANCE.hasConnectedSession() || !CastSessionHelper.INSTANCE.isMediaPlaying() || selectedIndex != null) return@launch

            val contentId = CastSessionHelper.INSTANCE.getContentId()
            // A content id matching no radio gives -1, stored as null.
            selectedIndex = radioManager.getSortedRadios().indexOfFirst { it.id == contentId }.takeIf { it >= 0 }
            refreshPlaybackState()
        }
    }

    /**
     * Shows the radio playback notification.
     */
    private fun buildNotification() {
        // Called only from the player error listener.
        notificationDataService.showNotification(
            NotificationConfig()
                .setTitle(application.getString(ResourceIds.playing_radio_notification_title))
                .setSmallIconAndColor(ColorResources.notification_color, Drawables.notification_icon)
                .setDescription(application.getString(ResourceIds.playing_radio_notification_subtitle))
        )
    }

    /**
     * Base player listener to keep UI consistent
     */
    private fun onControllerConnected() {
        // Returns when the future failed or is not done.
        val mediaController = getMediaController() ?: return

        refreshPlaybackState()

        viewModelScope.launch {

            // Only when idle: the playlist is replaced with the current sorted list and the
            // previous item index is restored, prepared without starting; with no current item
            // nothing is loaded here, and dispatchPlayerAction loads on first play.
            mediaController.takeIf { !it.isPlaying }?.also { mcInstance ->

                val mediaItems = radioManager.getSortedRadios().map { it.toMediaItem(application) }

                // Read before setMediaItems with resetPosition true moves the position.
                val currentMediaItemIndex = mcInstance.currentMediaItemIndex
                if (mcInstance.currentMediaItem != null) {
                    mcInstance.setMediaItems(mediaItems, true)
                    mcInstance.seekToDefaultPosition(currentMediaItemIndex)

                    mcInstance.playWhenReady = false
                    mcInstance.prepare()
                }

                refreshPlaybackState()
            }
        }

        // Add listener
        mediaController.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Every playback state change retries a held request and may mark idle playback as
                // paused.
                flushPendingRadio()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Mirrors the player: pausing or stopping sets true, starting sets false.
                userPaused = !isPlaying
                refreshPlaybackState()
            }

            override fun onIsLoadingChanged(isLoading: Boolean) {
                refreshPlaybackState()
            }

            override fun onPlayerErrorChanged(error: PlaybackException?) {
                // A cleared error is ignored; hasError stays true until the next playRadio.
                if (error == null) return
                buildNotification()

                hasError = true
                refreshPlaybackState()
            }
        })

        // Runs after the listener is attached, so a request made before connection is played now.
        flushPendingRadio()
    }

    fun unregisterCast() {
        // Each safe call skips the rest when a link is null, such as when no session is current.
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient?.unregisterCallback(remoteCallback)
        CastContext.getSharedInstance()?.sessionManager?.removeSessionManagerListener(castListener, CastSession::class.java)
    }

    fun registerCast() {
        CastContext.getSharedInstance()?.sessionManager?.addSessionManagerListener(castListener, CastSession::class.java)
        // The callback attaches only to the session current at this moment; onSessionStarted
        // registers it on later sessions.
        CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient?.registerCallback(remoteCallback)
    }

    private fun releaseController() {
        mediaControllerFuture.also {
            // releaseFuture releases the controller if connected, or cancels the pending
            // connection.
            MediaController.releaseFuture(it)
        }
    }

    fun releaseControllerIfNeeded() {
        // Clean controller
        if (!CastSessionHelper.INSTANCE.isCastActive()) {
            // Skipped while casting.
            releaseController()
        }
    }

    fun init() {
        // Observation starts first, then either cast state is adopted or the controller connects.
        observeRadios()
        releaseCurrentPlayer()
    }

    fun playRadio(radioId: String, playPauseIfPlaying: Boolean = true) {
        // Record intent if controller not ready yet
        if (isControllerUnavailable()) {
            // Only the latest request is kept; it is replayed by flushPendingRadio.
            pendingRadioId = radioId
            return
        }
        // Cleared before any retry so stateOf stops reporting Error.
        hasError = false

        viewModelScope.launch {
            val index = radioManager.getSortedRadios().indexOfFirst { it.id == radioId }
            // Unknown ids are ignored.
            if (index >= 0) {
                val currentIndex = resolveCurrentIndex()
                val action =
                    if (currentIndex == null || currentIndex != index || isPlayingNow() != true) PlayerAction.Play
                    else if (playPauseIfPlaying) PlayerAction.Pause
                    else {
                        userPaused = false
                        refreshPlaybackState()
                        return@launch
                    }

                dispatchAction(index, action)
            }
        }
    }

    private val castListener: CastListener = CastListener()

    /**
     * Last remote player state seen; starting at PAUSED means a first paused update changes
     * nothing.
     */
    private var playerState = RemoteMediaClient.PLAYER_STATE_PAUSED
    private val remoteCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            super.onStatusUpdated()

            CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient?.also { remoteMediaClient ->
                remoteMediaClient.playerState.takeIf { it != playerState }?.also {
                    playerState = it

                    when (it) {
                        RemoteMediaClient.PLAYER_STATE_PAUSED, RemoteMediaClient.PLAYER_STATE_PLAYING -> {
                            userPaused = it == RemoteMediaClient.PLAYER_STATE_PAUSED
                            refreshPlaybackState()
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves playback between the local controller and the cast receiver as sessions start and end.
     */
    inner class CastListener : CastSessionListener() {
        override fun onSessionStarting(castSession: CastSession) {
            viewModelScope.launch {
                // Captures the local station and playing flag before the controller is released,
                // so onSessionStarted can continue it remotely; userPaused null then hides the
                // selection unless the receiver reports playing.
                selectedIndex = getMediaController()?.currentMediaItemIndex
                wasPlaying = getMediaController()?.isPlaying == true
                getMediaController()?.pause()
                releaseController()
                userPaused = null
                syncSelectedRadio()
            }
        }

        override fun onSessionStarted(castSession: CastSession, sessionId: String) {
            // Registers the status callback on the new session's client.
            CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.remoteMediaClient?.registerCallback(remoteCallback)

            viewModelScope.launch {
                getMediaController()?.pause()
                syncSelectedRadio()
                selectedIndex?.also {
                    // Playback continues remotely only if it was playing locally.
                    if (wasPlaying) dispatchCastAction(it, PlayerAction.Play)
                }
                flushPendingRadio()
            }
        }

        override fun onSessionEnding(castSession: CastSession) {

        }

        override fun onSessionEnded(castSession: CastSession, error: Int) {
            viewModelScope.launch {
                syncSelectedRadio()
                // With casting over this connects a new local controller; if it is not yet
                // connected, playRadio below stores the id as pending for flushPendingRadio to
                // replay.
                releaseCurrentPlayer()

                selectedIndex?.also { index ->

                    // find media
                    val radio = radioManager.getSortedRadios()[index]
                    playRadio(radio.id, false)

                    dispatchPlayerAction(index, PlayerAction.Play)
                }
            }
        }

        override fun onSessionResuming(castSession: CastSession, sessionId: String) {}
        override fun onSessionStartFailed(castSession: CastSession, error: Int) {}
    }

    fun closePip(context: Context) {
        // Sends a local broadcast with this action string; only receivers registered with
        // LocalBroadcastManager get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("CLOSE_PIP_INTENT_ACTION"))
    }
}
