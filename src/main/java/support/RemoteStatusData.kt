package support

import android.content.Context
import app.client.ServiceLocator
import okhttp3.OkHttpClient

/**
 * The last HTTP status each back end (by host) answered the app's calls with, kept in the app's
 * settings store (file "remote_status") under [senderId]/host.
 */
class RemoteStatusData(context: Context, private val senderId: String) {
    private val store = ServiceLocator.getService(context.applicationContext)

    fun record(host: String, code: Int) = store.putInt(FILE, "$senderId/$host", code)

    private companion object {
        const val FILE = "remote_status"
    }
}

/** Clients of this builder record each answer's status in [statusData]. */
fun OkHttpClient.Builder.withRemoteStatus(statusData: RemoteStatusData): OkHttpClient.Builder =
    addInterceptor { chain ->
        val request = chain.request()
        chain.proceed(request).also { statusData.record(request.url.host, it.code) }
    }
