package app.playback

import app.config2.ReportListener
import app.playback.AppController.FunctionObserver
import app.privacy.PrivacyManager
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import com.dalrera.android.services.common.api.data.Poll
import com.welvelia.android.exoplayer.v2.vast.AdLoaderCallback

class AdPollingProvider(
    private val appController: AppController,
) : AdLoaderCallback {
    /**
     * Zero until the first poll arrives, then the count from the latest poll.
     */
    private var activityCount: Int = 0

    init {
        // Keeps the latest poll activity count.
        DeviceSettingsProvider.getSettings().getPollData().observeForever(FunctionObserver { poll: Poll ->
            activityCount = poll.getActivityCount()
        })
    }

    override suspend fun hasConsent(): Any = PrivacyManager.getInstance().isConsentGranted()
    override suspend fun getLineName(): Any? = appController.lineSelectionManager.getLineDisplayName()
    override suspend fun getLineStatus(): Any? = appController.lineSelectionManager.resolveLineStatus()
    override suspend fun getActivityCount(): Any = activityCount
    override val tracker: ReportListener
        get() = CoreSettingsProvider.getSettings()
    override val adTagUrl: String
        get() = appController.adConfig.getAdTagUrl()

    /**
     * Only the Store::NEUF_TF1 store has an account id; every other store id gives null.
     */
    override fun getStoreAccountId(storeId: String): Long? {
        return if (storeId == "Store::NEUF_TF1") appController.storeSettings.getAccountId() else null
    }
}
