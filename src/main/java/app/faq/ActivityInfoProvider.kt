package app.faq

import android.app.Activity
import app.core.ActivityUtils
import reporting.FaqHelper

/**
 * custom Developer info provider
 */
class ActivityInfoProvider(private val activity: Activity) : FaqHelper.MapProvider {
    /**
     * Rebuilt from the activity on each call; nothing is cached here.
     */
    override fun getMap(): Map<Any, Any?> {
        return ActivityUtils.getDeveloperInfo(activity)
    }
}
