package sdk

import okhttp3.OkHttpClient

/** What the alerting library asks of the app: the HTTP client of its downloads (notification images). */
interface SdkListener {
    val dispatcher: OkHttpClient
}
