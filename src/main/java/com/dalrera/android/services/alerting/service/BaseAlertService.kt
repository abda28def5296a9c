/*
 * Processes queued alert intents on the JobIntentService worker thread, choosing by intent action.
 * Callback intents pass the alert data plus the source and action extras to notifyAlertCallback,
 * alert intents go to handleAlert, and any other action triggers handleDefaultAction. Errors are
 * not rethrown; most are reported through the app's event logger.
 */
package com.dalrera.android.services.alerting.service

import android.content.Intent
import androidx.core.app.JobIntentService
import com.dalrera.android.services.common.api.data.Event
import core.AppContainer
import core.BaseDao2
import org.slf4j.LoggerFactory
import util.AlertIntentUtils

abstract class BaseAlertService : JobIntentService() {

    companion object {
        private val logger = LoggerFactory.getLogger(BaseAlertService::class.java)
    }

    override fun onHandleWork(intent: Intent) {
        try {
            val action = intent.action
            when (action) {
                "com.dalrera.services.alerting.ALERT_CALLBACK" -> {
                    // If the intent carries no alert data, the callback is skipped.
                    AlertIntentUtils.getAlertData(intent)?.let { alertData ->
                        AppContainer.getInstance().getAlertManager().notifyAlertCallback(
                            intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.source"),
                            intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.action"),
                            alertData
                        )
                    }
                }

                "com.dalrera.services.alerting.ALERT" -> {
                    AlertIntentUtils.getAlertData(intent)?.let { alertData ->
                        AppContainer.getInstance().getAlertManager().handleAlert(alertData)
                    }
                }

                else -> {
                    // Also reached when the intent has no action.
                    AppContainer.getInstance().getAlertManager().handleDefaultAction()
                }
            }
        } catch(e: IllegalStateException) {

        } catch (e: Throwable) {
            // An IllegalStateException is ignored above; any other Throwable is logged as an error
            // event built from the configured key and the exception, and a failure while logging
            // is swallowed, so onHandleWork never throws.
            try {
                AppContainer.getInstance().getEventLogger().logEvent(
                Event.newBuilder()
                    .typeError()
                    .key(AppContainer.getInstance().getConfig().context.getString(BaseDao2.errorEventKey))
                    .valueError(3, -1)
                    .addToKvStore(e)
                    .build()
                )
            } catch(e2: Throwable) { }
        }
    }
}
