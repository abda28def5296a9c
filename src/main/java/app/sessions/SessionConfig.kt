package app.sessions

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Reads the sessions settings from the application's meta-data in the AndroidManifest.
 *
 * The meta-data tags read are:
 *        <meta-data android:name="firebase_sessions_sampling_rate" android:value="0.0" />
 *        <meta-data android:name="firebase_sessions_enabled" android:value="false" />
 *        <meta-data android:name="firebase_sessions_sessions_restart_timeout" android:value="900" />
 *
 *  Each setting is null when its tag is absent.
 *  The value of `firebase_sessions_sessions_restart_timeout` is read in seconds.
 * */
class SessionConfig(context: Context) : SessionSettings {

    companion object {

        private const val TAG_SESSIONS_SAMPLE_RATE = "firebase_sessions_sampling_rate"

        private const val TAG_SESSIONS_ENABLED = "firebase_sessions_enabled"

        private const val TAG_SESSIONS_RESTART_TIMEOUT = "firebase_sessions_sessions_restart_timeout"

    }

    /**
     * Without a meta-data block, an empty bundle makes every setting read as null.
     */
    private val metaData: Bundle = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle.EMPTY

    override val sessionsEnabled : Boolean?
        get() = if (metaData.containsKey(TAG_SESSIONS_ENABLED)) {
            metaData.getBoolean(TAG_SESSIONS_ENABLED)
        } else {
            null
        }

    override val sessionRestartTimeout : Duration?
        get() = if (metaData.containsKey(TAG_SESSIONS_RESTART_TIMEOUT)) {
            // The tag holds whole seconds, so a value of 900 gives a 15 minute timeout.
            metaData.getInt(TAG_SESSIONS_RESTART_TIMEOUT).toDuration(DurationUnit.SECONDS)
        } else {
            null
        }

    override val samplingRate : Double?
        get() = if (metaData.containsKey(TAG_SESSIONS_SAMPLE_RATE)) {
            metaData.getDouble(TAG_SESSIONS_SAMPLE_RATE)
        } else {
            null
        }
}
