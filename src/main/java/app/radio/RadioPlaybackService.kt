/*
 * Runs radio playback as a media session service built on an ExoMediaPlayer taken from the
 * application's session manager. On creation it starts collecting the repository's radio list into
 * the radios field, builds or reuses a media session, installs a notification provider with its
 * own play, previous and next icons, and registers a listener for foreground start failures. When
 * a controller adds media items, those matching a known radio are rebuilt from the repository, so
 * matching depends on the radios field already being filled. Once the player reaches READY while
 * playing, the playing item's radio is selected in the repository.
 */
package app.radio

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.lifecycle.asFlow
import androidx.media3.common.AudioAttributes
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.CommandButton
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import app.base.BaseApplication
import app.base.Drawables
import app.base.ResourceIds
import app.extension.toMediaItem
import app.player.ExoMediaPlayer
import app.player.ExoMediaPlayer.PlayerListener
import app.player4.MediaPlayer2.MediaPlayerListener
import app.player4.MediaPlayer2.PlayerState as MediaPlayerState
import app.player4.MediaPlayer2.PlayerErrorReason
import com.dalrera.android.tv.radio.model.Radio
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.welvelia.android.gen8.core.Gen8MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

abstract class RadioPlaybackService : MediaSessionService() {

    companion object {

        private val LOGGER = LoggerFactory.getLogger(RadioPlaybackService::class.java)

        /**
         * One id serves both the media notification provider and the notification posted when a
         * foreground start is refused.
         */
        private const val TV_RADIO_NOTIFICATION_ID: Int = 1012
        /**
         * Shared by the notification provider and createNotificationChannel, so both post to the
         * same channel.
         */
        private const val RADIO_CHANNEL_ID = "RADIO_CHANNEL_ID"
    }

    /**
     * Stays null until createMediaSession runs in onCreate; onGetSession hands out this value.
     */
    private var mediaSession: MediaSession? = null
    private val sessionCallback = SessionCallback()
    /**
     * The first access, in createMediaSession, fetches the session manager's player and attaches a
     * PlayerConfigurator; later accesses, including the release in onDestroy, reuse that instance.
     */
    private val playerManager: ExoMediaPlayer by lazy {
        editPlayer()
    }

    private val repository: RadioRepository by lazy {
        getApplicationContainer().sessionManager.radioRepository
    }

    /**
     * Internal so RadioListCollector can write it; while it is still empty, onAddMediaItems
     * matches nothing and passes every item through unchanged.
     */
    internal var radios: List<Radio> = emptyList()

    /**
     * Kept so onDestroy can cancel the collection, since the scope below is not tied to the
     * service lifecycle.
     */
    private var radiosJob: Job? = null

    private fun editPlayer(): ExoMediaPlayer {
        val sessionManager = getApplicationContainer().sessionManager
        return sessionManager.fallbackPlaybackManager.also {
            it.addPlayerListener(PlayerConfigurator())
        }
    }

    private fun observeRadios() {
        radiosJob = CoroutineScope(Dispatchers.Main).launch {
            // Every LiveData value becomes a flow emission that replaces the radios list through
            // the collector.
            repository.radiosLiveData.asFlow().collect(RadioListCollector(this@RadioPlaybackService))
        }
    }

    /**
     * Channels exist only from API 26; the null check makes repeated calls leave an existing
     * channel alone.
     */
    private fun createNotificationChannel(manager: NotificationManagerCompat) {
        if (Util.SDK_INT >= 26) {
            if (manager.getNotificationChannel(RADIO_CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(
                        RADIO_CHANNEL_ID,
                        getString(ResourceIds.RADIO_CHANNEL_NAME),
                        NotificationManager.IMPORTANCE_DEFAULT
                    ))
            }
        }
    }

    /**
     * Throws ClassCastException if the application object is not a BaseApplication.
     */
    private fun getApplicationContainer(): BaseApplication = application as BaseApplication

    private fun installNotificationProvider() {
        val notificationProvider = NotificationProvider(this)
        setMediaNotificationProvider(notificationProvider)
    }

    private fun createMediaSession() {
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntent(Intent(this, Gen8MainActivity::class.java).also { intent ->
            intent.putExtra("bks.ntr", "radios")
        })
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras; the non-null assertion throws if none is returned.
        val pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)!!
        playerManager.addEventListener(object : MediaPlayerListener {
            override fun onStateChanged(state: MediaPlayerState) {
                // Only READY acts: if the player is also playing, the current item's media id, for
                // example "a", is passed to selectRadio("a"); a missing player, item or id skips
                // the call.
                when (state) {
                    MediaPlayerState.READY -> {
                        if (playerManager.isPlaying) {
                            playerManager.player?.currentMediaItem?.mediaId?.let { id ->
                                repository.selectRadio(id)
                            }
                        }
                    }
                    else -> {}
                }

            }

            override fun onError(reason: PlayerErrorReason, exception: Exception) {
            }

            override fun onVideoSizeChanged(width: Int, height: Int, pixelRatio: Float) {
            }
        })
        // A session already held by the player manager is reused as is, so sessionCallback and the
        // activity intent apply only to a newly built one; the time-based id keeps built session
        // ids distinct.
        mediaSession = playerManager.mediaSession
            ?: playerManager.createMediaSession()
                    .setId(System.currentTimeMillis().toString())
                    .setCallback(sessionCallback)
                    .setSessionActivity(pi)
                    .build()
    }

    /**
     * Collection starts first; createMediaSession then touches playerManager, which triggers its
     * lazy setup before the notification provider and listener are installed.
     */
    override fun onCreate() {
        super.onCreate()
        observeRadios()
        createMediaSession()
        installNotificationProvider()
        setListener(ServiceListener())
    }

    /**
     * Collection is cancelled, then the session and player are released, and the listener is
     * cleared before the base class finishes.
     */
    override fun onDestroy() {
        radiosJob?.cancel()
        mediaSession?.release()
        playerManager.release()
        clearListener()
        super.onDestroy()
    }

    /**
     * Every controller gets the same session, or null if none was built.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        val player = playerManager.player
        // A missing player makes the first test true, so the service stops; it also stops when
        // play is not requested or the playlist is empty, while playWhenReady true with 3 items
        // keeps it running.
        if (player?.playWhenReady != true || playerManager.player?.mediaItemCount == 0) {
            stopSelf()
        }
    }

    private inner class SessionCallback : MediaSession.Callback {

        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
        ): ListenableFuture<List<MediaItem>> {
            // Known radios are rebuilt from the repository; unknown items are passed through unchanged
            val fullMediaItems = mediaItems.mapNotNull { mediaItem ->
                val radio = radios.firstOrNull { it.id == mediaItem.mediaId }
                if (radio != null) {
                    repository.findRadio(radio.id)?.toMediaItem(application)
                } else {
                    mediaItem
                }
            }
            return Futures.immediateFuture(fullMediaItems)
        }

        /**
         * These overrides and onPostConnect defer to the default behaviour.
         */
        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
        ): MediaSession.ConnectionResult = super.onConnect(session, controller)

        override fun onCustomCommand(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
            customCommand: SessionCommand,
            args: Bundle,
        ): ListenableFuture<SessionResult> = super.onCustomCommand(session, controller, customCommand, args)

        override fun onPostConnect(session: MediaSession, controller: MediaSession.ControllerInfo) {
            super.onPostConnect(session, controller)
        }
    }

    /**
     * The id lambda always yields the same notification id; the channel id and name resource match
     * those used for the fallback notification.
     */
    private class NotificationProvider(context: Context) : DefaultMediaNotificationProvider(context, { TV_RADIO_NOTIFICATION_ID }, RADIO_CHANNEL_ID, ResourceIds.RADIO_CHANNEL_NAME) {

        init {
            setSmallIcon(Drawables.RADIO_NOTIFICATION_ICON)
        }

        override fun getMediaButtons(
            session: MediaSession,
            playerCommands: Player.Commands,
            customLayout: ImmutableList<CommandButton>,
            showPauseButton: Boolean,
        ): ImmutableList<CommandButton> {
            // Starts from the default buttons and rebuilds play/pause, previous and next with this
            // app's icons, keeping command, display name and extras; other buttons are copied as
            // they are, in their original order.
            val buttons = super.getMediaButtons(session, playerCommands, customLayout, showPauseButton)
            val newButtons = ImmutableList.builder<CommandButton>()
            buttons.forEach { commandButton ->
                when (commandButton.playerCommand) {
                    Player.COMMAND_PLAY_PAUSE -> {
                        newButtons.add(
                            CommandButton.Builder().setPlayerCommand(commandButton.playerCommand)
                                .setIconResId(if (showPauseButton) Drawables.ICON_PAUSE else Drawables.ICON_PLAY)
                                .setDisplayName(commandButton.displayName)
                                .setExtras(commandButton.extras)
                                .build())
                    }
                    Player.COMMAND_SEEK_TO_PREVIOUS, Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM -> {
                        newButtons.add(
                            CommandButton.Builder().setPlayerCommand(commandButton.playerCommand)
                                .setIconResId(Drawables.ICON_PREVIOUS)
                                .setDisplayName(commandButton.displayName)
                                .setExtras(commandButton.extras)
                                .build())
                    }
                    Player.COMMAND_SEEK_TO_NEXT, Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM -> {
                        newButtons.add(
                            CommandButton.Builder().setPlayerCommand(commandButton.playerCommand)
                                .setIconResId(Drawables.ICON_NEXT)
                                .setDisplayName(commandButton.displayName)
                                .setExtras(commandButton.extras)
                                .build())
                    }
                    else -> newButtons.add(commandButton)
                }
            }
            return newButtons.build()
        }
    }

    class PlayerConfigurator : PlayerListener {

        /**
         * Repeat-all loops the playlist, and passing true lets the player handle audio focus with
         * default attributes.
         */
        override fun onAttached(mediaPlayer: ExoPlayer) {
            mediaPlayer.repeatMode = Player.REPEAT_MODE_ALL
            mediaPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true)
        }

        override fun onDetached(mediaPlayer: ExoPlayer) {
        }
    }

    private inner class ServiceListener : Listener {

        override fun onForegroundServiceStartNotAllowedException() {
            // From API 33 posting needs POST_NOTIFICATIONS, so without it nothing is shown.
            if (Util.SDK_INT >= 33 && ContextCompat.checkSelfPermission(
                    this@RadioPlaybackService,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Notification permission is required but not granted
                return
            }
            val notificationManagerCompat = NotificationManagerCompat.from(this@RadioPlaybackService)
            // On API 26 and later the channel must exist before notify, so it is created here if
            // absent.
            createNotificationChannel(notificationManagerCompat)
            val stackBuilder = TaskStackBuilder.create(this@RadioPlaybackService)
            stackBuilder.addNextIntent(Intent(this@RadioPlaybackService, Gen8MainActivity::class.java).also { intent ->
                intent.putExtra("bks.ntr", "radios")
            })
            // Same back stack and extra as the session activity, but without the non-null
            // assertion.
            val pi = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            // Notification shown when the service cannot be started in the foreground
            val builder = NotificationCompat.Builder(this@RadioPlaybackService, RADIO_CHANNEL_ID)
                .setContentIntent(pi)
                .setSmallIcon(Drawables.RADIO_NOTIFICATION_ICON)
                .setContentTitle(getString(ResourceIds.RADIO_START_NOT_ALLOWED_TITLE))
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(
                            getString(ResourceIds.RADIO_START_NOT_ALLOWED_TEXT)
                        )
                )
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
            // Posting under the shared id replaces any earlier notification this app posted with
            // that id and no tag.
            notificationManagerCompat.notify(TV_RADIO_NOTIFICATION_ID, builder.build())
        }
    }
}
