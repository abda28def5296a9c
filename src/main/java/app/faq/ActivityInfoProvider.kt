/*
 * Adapts an Activity to FaqHelper.Report, supplying ActivityUtils.getDeveloperInfo's map as the
 * report's additional info.
 */
package app.faq

import android.app.Activity
import app.core.ActivityUtils
import api.FaqHelper

/**
 * custom Developer info provider
 */
class ActivityInfoProvider(private val activity: Activity) : FaqHelper.Report {
    override fun additionalInfo(): Map<String, String?>? {
        return ActivityUtils.getDeveloperInfo(activity)
    }
}
