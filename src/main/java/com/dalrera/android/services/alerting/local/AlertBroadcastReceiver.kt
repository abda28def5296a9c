/*
 * Forwards every received broadcast intent unchanged to AlertService.dispatchWork, which picks the
 * service that processes it in the background; onReceive does no work itself.
 */
package com.dalrera.android.services.alerting.local

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalrera.android.services.alerting.service.AlertService
import org.slf4j.LoggerFactory

class AlertBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private val logger = LoggerFactory.getLogger(AlertBroadcastReceiver::class.java)
    }

    override fun onReceive(context: Context, intent: Intent) {
        AlertService.dispatchWork(context, intent)
    }
}
