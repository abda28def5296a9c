/*
 * Sets and reads the music stream volume through AudioManager, in steps from zero to maxVolume.
 * When the platform refuses a change with SecurityException, setVolume falls back to sending the
 * user to the notification-policy access settings, but only on tablets and only while that access
 * is missing.
 */
package app.device

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.provider.Settings
import app.display.ResourceHelper
import org.slf4j.LoggerFactory

class AudioVolumeController(context: Context) {

    companion object {
        private val LOG = LoggerFactory.getLogger(AudioVolumeController::class.java)
    }

    private val context = context
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    val maxVolume: Int
        get() = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

    val volume: Int
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

    private fun requestDndAccess() {
        if (ResourceHelper.isTablet(context)) {
            // open the DND settings page to grant the permission
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (!notificationManager.isNotificationPolicyAccessGranted) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the settings activity is started from
                // the application context rather than from an activity.
                Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.also {
                    context.applicationContext.startActivity(it)
                }
            }
        }
    }

    fun setVolume(volume: Int) {
        try {
            // Flags 0 shows no volume UI; a refused change is not retried after access is
            // requested.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
        } catch (securityException: SecurityException) {
            requestDndAccess()
        }
    }
}
