/*
 * Base FrameLayout for tip views. Its companion acts on the "dalrera-service-core-sfr-ui-tips"
 * store obtained from ServiceLocator: one helper clears the store, and the other writes the
 * tips_shown_since_app_launch flag.
 */
package ui.tips

import android.content.Context
import android.widget.FrameLayout
import app.client.ServiceLocator
import org.slf4j.LoggerFactory

abstract class TipsLayout protected constructor(context: Context) : FrameLayout(context) {

    companion object {

        private val LOG = LoggerFactory.getLogger(TipsLayout::class.java)

        fun resetTipsShown(context: Context) {
            ServiceLocator.getService(context)
                    .clear("dalrera-service-core-sfr-ui-tips", false)
        }

        fun setTipsShownSinceLaunch(context: Context, shownSinceLaunch: Boolean) {
            ServiceLocator.getService(context)
                    .putBoolean("dalrera-service-core-sfr-ui-tips", "tips_shown_since_app_launch", shownSinceLaunch)
        }
    }
}
