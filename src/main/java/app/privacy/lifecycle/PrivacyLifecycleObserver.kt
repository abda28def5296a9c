package app.privacy.lifecycle

import android.app.Activity
import app.activity.ActivityCounter
import app.privacy.ConsentManager
import org.slf4j.LoggerFactory
import util.isEduroam
import util.isFastStart

open class PrivacyLifecycleObserver(
    private val privacyDataProvider: () -> ConsentManager
) : ActivityCounter() {
    open var started = false

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)

        // Sync consent once per foreground session, unless the launching intent opts out
        if (!started && activity.applicationContext.isEduroam() && activity.intent?.isFastStart() != true) {
            // Set before the call, so a throwing startConsentSync is not retried until
            // startedCount reaches zero again.
            started = true
            // The provider is invoked only when a sync is due, so no ConsentManager is obtained on
            // other starts.
            privacyDataProvider().startConsentSync()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)

        // Last started activity stopped: allow the next session to sync again
        if (startedCount == 0 && activity.applicationContext.isEduroam()) {
            started = false
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(PrivacyLifecycleObserver::class.java)
    }
}
