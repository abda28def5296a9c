/*
 * Answers an ad loader's questions about consent, the selected line, poll activity and the ad
 * endpoint, reading most answers from the app controller's line selection manager and shared
 * settings each time they are asked. Only the activity count is cached: an observer registered in
 * init copies each new poll's count into a field, and getActivityCount returns that field.
 */
package app.playback

import app.config2.ReportListener
import app.playback.AppController.FunctionObserver
import app.client.ServiceLocator
import app.config4.ConfigHolder
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import com.dalrera.android.services.common.api.data.Poll
import com.welvelia.android.exoplayer.v2.vast.AdLoaderCallback

class AdPollingProvider(
    private val appController: AppController,
) : AdLoaderCallback {
    /**
     * Stays 0 until the first poll value reaches the observer.
     */
    private var activityCount: Int = 0

    init {
        // Keeps the latest poll activity count.
        DeviceSettingsProvider.getSettings().pollLiveData.observeForever(FunctionObserver { poll: Poll ->
            activityCount = poll.activityCount
        })
    }

    override suspend fun hasConsent(): Any = ConfigHolder.INSTANCE.config.hasTargetedAdsConsent()
    override suspend fun getLineName(): Any? = appController.lineSelectionManager.getLineDisplayName()
    override suspend fun getLineStatus(): Any? = appController.lineSelectionManager.resolveLineStatus()
    override suspend fun getActivityCount(): Any = activityCount
    override val tracker: ReportListener
        get() = CoreSettingsProvider.getSettings()
    /**
     * An absent ads endpoint gives an empty string rather than null.
     */
    override val adTagUrl: String
        get() = ServiceLocator.getService(appController.getApplication()).getString("endpoints", "ads", null) ?: ""

    /**
     * Only the Store::NEUF_TF1 store has a time limit on its ad calls (the ad break latency); every
     * other store id gives null.
     */
    override fun getStoreAccountId(storeId: String): Long? {
        return if (storeId == "Store::NEUF_TF1") appController.runtimeConfig.getAdBreakLatencyTimeOutMs() else null
    }
}
