package app.common

import android.content.Intent
import com.dalrera.android.services.common.api.data.Referrer
import com.dalrera.android.services.common.api.data.ReferrerType

/** Checks on the intents that start the app's activities, as the services core's session tracker reads them. */
object IntentChecks {
    /**
     * An intent whose referrer is a refresh (the app is started to refresh its data, not by the user)
     * opens no session.
     */
    fun isIgnored(intent: Intent): Boolean =
        intent.getBundleExtra(Referrer.BUNDLE_KEY_BUNDLE_REFERRER)
            ?.getString(Referrer.BUNDLE_KEY_STRING_REFERRER_TYPE) == ReferrerType.REFRESH.value
}
