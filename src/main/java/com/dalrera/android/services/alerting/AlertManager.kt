package com.dalrera.android.services.alerting

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationManagerCompat
import com.dalrera.android.services.alerting.adapter.DalreraServicesAdapter
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.platform.interfaces.XmsPushDataService
import deeplink.DeepLinkFactory
import push.PushProvider

/**
 * The alerting library's handling of alerts: push messages and tokens, the local alerts that fire
 * (AlertScheduler), and the user's answers to a notification (a tap, an action, a dismissal).
 * What is shown and where a tap leads are the app's alert handler's, reached through the
 * services adapter.
 */
class AlertManager(
    private val context: Context,
    private val messageConverter: XmsPushDataService,
    private val servicesAdapter: DalreraServicesAdapter,
    private val deepLinkFactory: DeepLinkFactory
) {

    fun getMessageConverter(): XmsPushDataService = messageConverter

    /** A push message: technical and configuration alerts are handed over, the others are shown. */
    fun handlePushMessage(message: XmsPushDataService.RemoteMessage) {
        val alertData = AlertData(message)
        when {
            alertData.type == AlertData.TYPE_TECHNICAL -> servicesAdapter.handleTechnicalAlert(alertData)
            servicesAdapter.handleSunAlertData(alertData) -> Unit
            else -> display(alertData)
        }
    }

    /** A local alert has fired: it is shown. */
    fun handleAlert(alertData: AlertData) {
        display(alertData)
    }

    /** A new push token: it is registered with the core services. */
    fun handleNewToken(provider: PushProvider, token: String) {
        servicesAdapter.updateToken(provider, token)
    }

    /** Asks the push service for the current token, which is then registered. */
    fun refreshToken() {
        messageConverter.requestToken { provider, token -> handleNewToken(provider, token) }
    }

    /** Work with no known action: the push token is registered again. */
    fun handleDefaultAction() {
        refreshToken()
    }

    /**
     * The user answered a notification with [action] (the tapped URI, or a button's); null stands
     * for the alert's own URI. A dismissal removes the alert; any other action opens its target.
     */
    fun notifyAlertCallback(source: String?, action: String?, alertData: AlertData) {
        val target = action ?: alertData.uri
        if (target != null) {
            if (AlertData.extractAction(target, AlertData.URI_ACTION_DELETE) != null) {
                servicesAdapter.handleNotificationAlertDeletion(alertData)
            } else {
                open(alertData, target, source)
            }
        }
        servicesAdapter.alertHandler?.notifyAlertCallback(source, action, alertData)
    }

    private fun display(alertData: AlertData) {
        val channelId = servicesAdapter.resolveNotificationChannelId(alertData)
        val manager = NotificationManagerCompat.from(context)
        if (manager.getNotificationChannel(channelId) == null) {
            servicesAdapter.createNotificationChannel(channelId)?.let { manager.createNotificationChannel(it) }
        }
        servicesAdapter.handleNotificationAlertDisplay(alertData, true)
    }

    private fun open(alertData: AlertData, target: String, source: String?) {
        val handler = servicesAdapter.alertHandler
        if (handler != null && handler.handleActionAsDeepLink(alertData, target)) return
        val intent = handler?.overrideAlertIntent(alertData, target) ?: targetIntent(alertData, target, source)
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The intent of a local action (see AlertData.URI_ACTION_*), else the app's deep link. */
    private fun targetIntent(alertData: AlertData, target: String, source: String?): Intent {
        AlertData.extractAction(target, AlertData.URI_ACTION_OPEN_BROWSER)?.let {
            return Intent(Intent.ACTION_VIEW, Uri.parse(it))
        }
        AlertData.extractAction(target, AlertData.URI_ACTION_OPEN_PLAYER)?.let {
            return Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(it), "video/*")
        }
        AlertData.extractAction(target, AlertData.URI_ACTION_LAUNCH_INTENT)?.let {
            return Intent.parseUri(it, 0)
        }
        val appTarget = AlertData.extractAction(target, AlertData.URI_ACTION_OPEN_APPLICATION)
        if (appTarget != null && appTarget.isEmpty()) {
            return context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent()
        }
        val uri = appTarget ?: target
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(context.packageName)
        return deepLinkFactory.buildDeepLinkIntent(intent, alertData, uri, source)
    }
}
