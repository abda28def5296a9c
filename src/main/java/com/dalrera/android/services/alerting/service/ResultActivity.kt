/*
 * Activity that receives notification action callbacks. When created with the callback action and
 * readable alert data, it calls notifyAlertCallback with the source and action extras on an IO
 * coroutine and then finishes itself. Other intents leave it open without doing anything.
 */
package com.dalrera.android.services.alerting.service

import android.app.Activity
import android.os.Bundle
import android.os.PersistableBundle
import core.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory
import util.AlertIntentUtils

class ResultActivity: Activity() {

    companion object {
        private val logger = LoggerFactory.getLogger(ResultActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == "com.dalrera.services.alerting.ALERT_CALLBACK") {
            // Without alert data nothing is launched and the activity is not finished here.
            AlertIntentUtils.getAlertData(intent)?.let { alertData ->
                try {
                    // The callback runs off the main thread; finish() runs after it whether it
                    // returned or threw an Exception, which is logged.
                    CoroutineScope(Dispatchers.IO)
                        .launch {
                            try {
                                AppContainer.getInstance().getAlertManager().notifyAlertCallback(
                                    intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.source"),
                                    intent.getStringExtra("com.dalrera.services.alerting.ALERT_CALLBACK.action"),
                                    alertData
                                )
                            } catch (e: Exception) {
                                logger.error("Alert callback failed", e)
                            }
                            finish()
                        }
                } catch (e: Exception) {
                }
            }
        }
    }
}
