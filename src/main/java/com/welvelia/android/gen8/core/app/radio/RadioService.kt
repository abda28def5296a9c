/*
 * Runs radio playback as a foreground service. Intents from the notification, media buttons and
 * other app code reach onStartCommand and become play, pause, skip or stop calls. The current
 * radio and playback status live in the shared RadioController and the player in the shared
 * MediaPlayerManager. The media session and notification manager are built lazily on first use.
 * The player listener turns player states into playback status and refreshes the notification, and
 * starting playback loads two artwork bitmaps whose listeners write them back onto the radio item.
 */
package com.welvelia.android.gen8.core.app.radio

import org.slf4j.LoggerFactory
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media.session.MediaButtonReceiver
import artwork.ArtworkRequest
import com.google.android.exoplayer2.Player
import app.base.BaseApplication as Gen8Application
import core.GlideApp
import mediaplayer.MediaPlayer.PlayerErrorType
import mediaplayer.MediaPlayer.PlayerEventListener
import mediaplayer.MediaPlayer.PlayerState
import playback.MediaPlayerManager
import playerstate.isActive
import radiocore.PlaybackStatus
import radiocore.RadioController
import radiocore.RadioNotificationManager
import radiocore.RadioPlaybackItem

class RadioService : Service() {
    // ----------------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------------
    override fun onBind(intent: Intent): IBinder? {
        // Started-only service: binding is refused.
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Foreground is entered at creation and again on every start command.
        showForegroundNotification()
    }

    override fun onDestroy() {
        // Clearing the current radio means the next startPlayback falls back to the next radio.
        radioController.setCurrentRadio(null)
        releasePlayer()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showForegroundNotification()
        // The intent goes to MediaButtonReceiver for the media session before this service's own
        // action handling below.
        MediaButtonReceiver.handleIntent(mediaSession, intent)

        if (intent != null) {
            when {
                // An action not listed here, including a missing action, starts playback; a null
                // intent only refreshes the foreground notification.
                intent.action == "STOP_SERVICE_INTENT_ACTION" -> stopService()
                intent.action == "RESUME_RADIO_ACTIVITY_INTENT_ACTION" -> {
                    // Nothing to do
                }
                intent.action == "PAUSE_SERVICE_INTENT_ACTION" -> pausePlayback()
                intent.action == android.content.Intent.ACTION_MEDIA_BUTTON -> {
                    val event = androidx.core.content.IntentCompat.getParcelableExtra(
                        intent,
                        android.content.Intent.EXTRA_KEY_EVENT,
                        KeyEvent::class.java
                    )
                    // Only key-down is acted on, so one press gives one command; other key codes
                    // are ignored.
                    if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                        when (event.keyCode) {
                            KeyEvent.KEYCODE_MEDIA_PLAY -> startPlayback()
                            KeyEvent.KEYCODE_MEDIA_PAUSE -> pausePlayback()
                            KeyEvent.KEYCODE_MEDIA_NEXT -> playNext()
                            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> playPrevious()
                        }
                    }
                }
                else -> startPlayback()
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(intent: Intent?) {
        super.onTaskRemoved(intent)
        notifications.cancelNotification()
    }

    // ----------------------------------------------------------------------------
    // Player
    // ----------------------------------------------------------------------------

    private val mediaPlayerManager: MediaPlayerManager by lazy {
        // The first access registers the player listener and attaches the media session, so any
        // player call wires them up.
        val app = application as Gen8Application
        val mediaPlayerManager = app.serviceContainer.mediaPlayerManager
        mediaPlayerManager.addListener(playerListener)
        mediaPlayerManager.setMediaSession(mediaSession)
        return@lazy mediaPlayerManager
    }

    private val radioController: RadioController by lazy {
        val app = application as Gen8Application
        return@lazy app.serviceContainer.radioController
    }

    private val mediaSession: MediaSessionCompat by lazy {
        // Touching this session, for instance through notifications or mediaPlayerManager, creates
        // it.
        val session = MediaSessionCompat(this, "RadioService")

        val playbackState = PlaybackStateCompat.Builder()
        // Advertises play, pause, next and previous so media controllers offer these buttons.
        playbackState.setActions(
            PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        )

        session.setPlaybackState(playbackState.build())
        return@lazy session
    }

    private val notifications by lazy {
        // Needs the session token, so creating the notification manager also creates the media
        // session.
        RadioNotificationManager(this, mediaSession.sessionToken)
    }

    private val playerListener: PlayerEventListener = object : PlayerEventListener {
        override fun onError(type: PlayerErrorType, e: Exception) {
            radioController.setPlaybackStatus(PlaybackStatus.ERROR)
        }

        override fun onStateChanged(state: PlayerState) {
            // Status changes only while the manager is active. ENDED and IDLE both become PAUSED,
            // BUFFERING becomes LOADING, and READY becomes PLAYING.
            if (mediaPlayerManager.isActive()) {
                when (state) {
                    PlayerState.ENDED -> radioController.setPlaybackStatus(PlaybackStatus.PAUSED)
                    PlayerState.BUFFERING -> radioController.setPlaybackStatus(PlaybackStatus.LOADING)
                    PlayerState.READY -> radioController.setPlaybackStatus(PlaybackStatus.PLAYING)
                    PlayerState.IDLE -> radioController.setPlaybackStatus(PlaybackStatus.PAUSED)
                    else -> {}
                }
                refreshNotification()
            }
        }

        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Float) {
            // Ignored
        }
    }

    // ----------------------------------------------------------------------------
    // Commands
    // ----------------------------------------------------------------------------

    private fun showForegroundNotification() {
        val currentRadio = radioController.getCurrentRadio()
        // Tries the current radio first, then the next radio, then the default notification.
        var notification: Notification? = if (currentRadio != null) notifications.buildNotification(currentRadio) else null
        if (notification == null) {
            val nextRadio = radioController.getNextRadio()
            notification = if (nextRadio != null) {
                notifications.buildNotification(nextRadio)
            } else {
                notifications.buildDefaultNotification()
            }
        }
        // The same id on each call replaces the foreground notification rather than adding
        // another.
        startForeground(1012, notification)
    }

    /**
     * Two independent requests run, one per ArtworkRequest kind, each paired with the listener
     * that stores that kind of bitmap on the radio.
     */
    private fun loadArtwork(radio: RadioPlaybackItem) {
        // Lock Screen Listener
        GlideApp.a(this).f()
            .x0(radio.getLogoUrl())
            .d0(ArtworkRequest(this, radio.getArtworkBackground(), ArtworkRequest.Kind.LOCK_SCREEN))
            .v0(LockScreenArtworkListener(radio))
            .A0()

        // Large Icon Listener
        GlideApp.a(this).f()
            .x0(radio.getLogoUrl())
            .d0(ArtworkRequest(this, radio.getArtworkBackground(), ArtworkRequest.Kind.LARGE_ICON))
            .v0(LargeIconArtworkListener(radio, this))
            .A0()
    }

    private fun pausePlayback() {
        // Foreground ends and its notification is removed, then refreshNotification posts a plain
        // one with the paused state while a current radio exists.
        stopForeground(STOP_FOREGROUND_REMOVE)
        radioController.setPlaybackStatus(PlaybackStatus.PAUSED)
        mediaPlayerManager.stop()
        refreshNotification()
    }

    private fun startPlayback() {
        if (radioController.getCurrentRadio() == null) {
            // With no current radio the next one becomes current; if that is null too, nothing
            // plays.
            radioController.setCurrentRadio(radioController.getNextRadio())
        }
        radioController.getCurrentRadio()?.let { currentRadio ->
            val intent = Intent("CLOSE_PIP_INTENT_ACTION")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

            loadArtwork(currentRadio)
            mediaPlayerManager.play(currentRadio.getMediaItem(), false, false)
            // The provider captures this radio, so metadata follows it until startPlayback runs
            // again.
            mediaPlayerManager.getMediaSessionConnector()?.let { connector ->
                connector.setMediaMetadataProvider { player: Player ->
                    buildMetadata(currentRadio, player)
                }
            }
        }
    }

    private fun playNext() {
        radioController.getNextRadio()?.let { nextRadio ->
            radioController.setCurrentRadio(nextRadio)
            // The chosen radio is made current first because startPlayback plays whatever is
            // current; with no next radio nothing happens.
            startPlayback()
        }
    }

    private fun playPrevious() {
        radioController.getPreviousRadio()?.let { previousRadio ->
            radioController.setCurrentRadio(previousRadio)
            startPlayback()
        }
    }

    /**
     * Internal so LargeIconArtworkListener can redraw the notification once the large icon
     * arrives.
     */
    internal fun refreshNotification() {
        radioController.getCurrentRadio()?.let { currentRadio ->
            val notification = notifications.buildNotification(currentRadio)
            notifications.showNotification(notification)
        }
    }

    private fun stopService() {
        // Foreground and notification go first, then the player and session are released before
        // the service stops itself.
        stopForeground(STOP_FOREGROUND_REMOVE)
        notifications.cancelNotification()
        releasePlayer()
        stopSelf()
    }

    private fun releasePlayer() {
        // Removing the listener first keeps any state change raised during release from reaching
        // radioController.
        mediaPlayerManager.removeListener(playerListener)
        mediaPlayerManager.getMediaSessionConnector()?.let { playerConnector ->
            playerConnector.setQueueNavigator(null)
        }
        // The player is released only when the manager is active. The media session, made by this
        // service, is deactivated and released in every case.
        if (mediaPlayerManager.isActive()) {
            mediaPlayerManager.release()
        }
        mediaSession.setActive(false)
        mediaSession.release()
    }

    private fun buildMetadata(currentRadio: RadioPlaybackItem, player: Player): MediaMetadataCompat {
        return currentRadio.toMediaMetadata(this)
    }

    companion object {

        fun stopServicePendingIntent(context: Context): PendingIntent {
            val intent = Intent(context, RadioService::class.java)
                .setPackage(context.packageName)
                .setAction("STOP_SERVICE_INTENT_ACTION")
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, and
            // FLAG_IMMUTABLE stops senders from changing the intent.
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        private val logger = LoggerFactory.getLogger(RadioService::class.java)
    }
}
