package app.appinfo

import app.base.BaseApplication
import app.settings5.AppInfoProvider
import okhttp3.OkHttpClient

/**
 * The app's and the device's information for the back ends (see AppInfoProvider): the user agent
 * of the app's requests, and the HTTP clients the services call the back ends with.
 */
class Gen8AppInfoProvider(private val application: BaseApplication) : AppInfoProvider(application) {

    /** The app name and version, then the system and the device: "Name/1.0 (Android 14; Maker Model)". */
    override val userAgent: String =
        "${application.applicationInfo.loadLabel(application.packageManager)}/$appVersion (Android $osVersion; $deviceName)"

    override fun getConfig(): OkHttpClient.Builder = OkHttpClient.Builder()

    /** Every client sends the user agent; [enablePlayback] adds nothing for the back-end calls. */
    override fun createSession(enablePlayback: Boolean): OkHttpClient =
        getConfig()
            .addInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build()) }
            .build()
}
