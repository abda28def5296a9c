/*
 * Builds and caches push and analytics modules from a context and an XmsInjectorConfig, creating
 * each lazily on first access. gmsAvailable and hmsAvailable both read settings, so reading either
 * one first creates the shared PlayServicesAvailability from the same context and config.
 */
package push.platform

import android.content.Context
import app.analytics3.AnalyticsTracker
import app.analytics3.FirebaseAnalyticsHolder
import app.analytics3.ProviderHolder
import app.analytics3.RemoteConfigHolder
import app.services.PlayServicesAvailability
import com.dalrera.android.services.platform.impl.gmsImpl.GmsPushDataServiceImpl
import com.dalrera.android.services.platform.interfaces.XmsPushDataService

open class XmsInjector(private val context: Context, private val xmsInjectorConfig: XmsInjectorConfig) {

    // <editor-fold desc="Modules">
    val settings by lazy {
        PlayServicesAvailability(
            context = context,
            xmsInjectorConfig = xmsInjectorConfig
        )
    }

    val gmsAvailable by lazy {
        // gmsAvailable takes the result of isFallbackEnabled, while hmsAvailable below takes
        // isDefaultEnabled.
        settings.isFallbackEnabled()
    }

    val hmsAvailable by lazy {
        settings.isDefaultEnabled()
    }

    val pushDataService: XmsPushDataService by lazy {
        // Always a GmsPushDataServiceImpl, whatever platformPolicy holds.
        GmsPushDataServiceImpl()
    }

    private val gmsPushProvider: FirebaseAnalyticsHolder by lazy {
        FirebaseAnalyticsHolder()
    }

    private val hmsPushProvider: ProviderHolder by lazy {
        ProviderHolder()
    }

    private val pushReceiver by lazy {
        AnalyticsTracker(
            context = context
        )
    }

    private val tokenProvider by lazy {
        RemoteConfigHolder(
            xmsInjectorConfig = xmsInjectorConfig
        )
    }
    // </editor-fold>

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(XmsInjector::class.java)
    }

}
