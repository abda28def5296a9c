package app.remotecontrol2

import android.app.Application
import okhttp3.OkHttpClient

/**
 * Wrapper that facilitate the creation of the remote control manager
 */
data class RemoteControlWrapper(
    val application: Application,
    val okHttpClient: OkHttpClient,
    val deviceId: String,
    val deviceName: String,
)
