/*
 * Supplies DRM settings for Widevine. License requests go through the license provider, while the
 * HTTP client and user agent come from the app info provider. Two live settings flags drive the
 * offline and active state: construction sets both off, then observes the settings so that later
 * values override them.
 */
package player.drm

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.base.ResourceIdsGroupW
import app.config2.ReportListener
import app.drm2.DrmConfig
import app.exception.LicenseProvider
import app.servicescore.CoreSettingsProvider
import app.settings5.AppInfoProvider
import app.settings5.SettingsProvider
import com.dalrera.android.tv.v2.model.MediaStream
import okhttp3.OkHttpClient
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class WidevineLicenseCallback(
    private val contextProvider: AppInfoProvider,
    private val mediaLicenseDataService: LicenseProvider,
    private val widevineLicenseServerUrl: String,
    gen8SettingsProvider: SettingsProvider
) : DrmConfig() {

    /**
     * Defaults are set before observing because LiveData delivers an already held value during
     * observeForever, which must be called on the main thread. The observers have no lifecycle
     * owner and are not removed here.
     */
    init {
        setActive(false)
        isForced = false
        val live1: LiveData<Boolean> = gen8SettingsProvider.getLiveData(ResourceIdsGroupW.OFFLINE_SETTING)
        val live2: LiveData<Boolean> = gen8SettingsProvider.getLiveData(ResourceIdsGroupW.PERSISTENT_SETTING)
        live1.observeForever(Observer<Boolean> { b ->
            applyOfflineSetting(
                b
            )
        })
        live2.observeForever(Observer<Boolean?> { b ->
            applyPersistentSetting(
                b
            )
        })
    }

    override fun resolveLicenseUrl(mediaStream: MediaStream): String {
        return this.mediaLicenseDataService.buildLicenseRequest(
            mediaStream,
            mediaStream.entitlementId
        )
    }

    override fun getRequestFactory(): ReportListener {
        return CoreSettingsProvider.getSettings()
    }

    override fun getLicenseManager(): LicenseProvider {
        return this.mediaLicenseDataService
    }

    override fun getClientBuilder(): OkHttpClient.Builder {
        return contextProvider.getConfig()
    }

    override fun getUserAgent(): String {
        return contextProvider.userAgent
    }

    /**
     * Returns the third constructor argument as is.
     */
    override fun getDeviceId(): String {
        return widevineLicenseServerUrl
    }

    /**
     * A null value leaves the current state unchanged, while true or false replaces it;
     * applyPersistentSetting does the same for the active flag.
     */
    private fun applyOfflineSetting(b: Boolean?) {
        if (b == null) {
            return
        }
        isOfflineEnabled = b
    }

    private fun applyPersistentSetting(b: Boolean?) {
        if (b == null) {
            return
        }
        setActive(b)
    }

    companion object {
        private val TAG: Logger = LoggerFactory.getLogger(WidevineLicenseCallback::class.java)
    }
}
