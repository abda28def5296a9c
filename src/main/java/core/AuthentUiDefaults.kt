package core

import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import deeplink.DeepLinkFactory
import okhttp3.OkHttpClient

/**
 * What the alerting library's notifications use (made by sdk.SdkInitializer): the services
 * adapter, the deep-link factory, the configuration, and the HTTP client of the notification
 * images.
 */
class AuthentUiDefaults(
    val config: AppContainer.Config,
    val servicesAdapter: DalreraServicesAdapter,
    val deepLinkFactory: DeepLinkFactory,
    val http: Http?
) {
    class Http(val httpClient: OkHttpClient)

    companion object {
        @Volatile
        private var instance: AuthentUiDefaults? = null

        /** The running instance; IllegalStateException before the library is set up. */
        fun getInstance(): AuthentUiDefaults = instance ?: throw IllegalStateException("alerting library not set up")

        fun setInstance(defaults: AuthentUiDefaults?) {
            instance = defaults
        }
    }
}
