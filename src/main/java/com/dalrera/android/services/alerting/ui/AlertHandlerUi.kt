package com.dalrera.android.services.alerting.ui

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import org.slf4j.LoggerFactory

import com.dalrera.android.services.alerting.api.AlertHandler
import com.dalrera.android.services.alerting.ip.AlertData
import com.dalrera.android.services.alerting.local.AlertBroadcastReceiver
import com.dalrera.android.services.alerting.service.ResultActivity
import com.dalrera.android.services.alerting.ui.remote.BitmapContentFetcher
import com.dalrera.android.services.common.api.data.Event

import app.util4.getApplicationInfoCompat
import core.AuthentUiDefaults
import deeplink.DeepLinkFactory
import extras.putAlertExtras
import util.IntentChecks
import android.text.TextUtils

/**
 * Default implementation of [AlertHandler] that display alert in a notification.
 *
 * An Alert will be displayed as notification according to the data provided by the remote message alert.
 *
 * By default, the texts and images related to the notification is defined by the remote message alert data.
 *
 *
 * Actions
 * -
 * If the URI of the alert is not defined, or the intent of an action cannot be built, an error event will be logged with the following attributes:
 *  * key = [R.string.dalreraAlertingAlertHandlerUriBuildFailureLabel]
 *  * value = [R.string.dalreraAlertingAlertHandlerUriBuildFailureInfo] with
 *    * %1 -> [AlertData.campaignStat]
 *    * %2 -> the action URI
 *
 *
 * Custom resources
 * -
 * This implementation will search for a specific custom setup. Those are defined in the mainfest through meta-data who can be :
 *  * **com.dalrera.android.services.alerting.ui.notification.default_icon** -> drawable resource id to use for the small icon in notification.
 *  * **com.dalrera.android.services.alerting.ui.notification.default_color** -> color resource id used for the notification color and the light color of the default channel.
 *  * **com.dalrera.android.services.alerting.ui.notification.default_large_icon** -> drawable resource used for display as the large icon in the notification.
 *
 * @property context android context which allow access the default implementation to the [Context.getApplicationContext]
 */
@Keep
open class AlertHandlerUi : AlertHandler {

    protected val context: Context
    @DrawableRes
    var notificationIconRes: Int
        private set
    @ColorInt
    var colorAccent: Int
        private set
    @DrawableRes
    var largeNotificationIconRes: Int
        private set

    /**
     * Create a new instance of the handler using the meta-data to find the id of resources to use, if not found done will using [Resources.ID_NULL]
     */
    constructor(context: Context) {
        // Only the application context is kept, so a handler held for a long time does not retain
        // an Activity or Service.
        this.context = context.applicationContext

        val meta = try {
            // metaData is null when the manifest declares no meta-data. An empty Bundle, also used
            // when the package cannot be found, makes every lookup below fall back to
            // Resources.ID_NULL.
            context.packageManager.getApplicationInfoCompat(context.packageName, PackageManager.GET_META_DATA).metaData ?: Bundle()
        } catch (e: PackageManager.NameNotFoundException) {
            Bundle()
        }

        notificationIconRes = meta.getInt(NOTIFICATION_ICON_DEF, Resources.ID_NULL)
        // The meta-data holds a color resource id, resolved here to a color int through its
        // default state. When the key is absent the accent is 0, which then reaches both setColor
        // and the channel light color.
        colorAccent = meta.getInt(NOTIFICATION_ACCENT_COLOR_DEF, Resources.ID_NULL).takeIf { it != Resources.ID_NULL }?.let { resId -> AppCompatResources.getColorStateList(context, resId).defaultColor } ?: 0
        // ID_NULL means no large icon is drawn unless the alert supplies a large icon URI.
        largeNotificationIconRes = meta.getInt(NOTIFICATION_LARGE_ICON_DEF, Resources.ID_NULL)
    }

    /**
     * Create a new instance of the handler
     *
     * @param iconResId Id of the drawable use for the status bar
     * @param colorAccent Value of color to use for notification accents
     * @param largeIconRes Id of the drawable used as large icon
     */
    @JvmOverloads
    constructor(context: Context, @DrawableRes iconResId: Int, @ColorInt colorAccent: Int, @DrawableRes largeIconRes: Int = Resources.ID_NULL) {
        this.context = context.applicationContext
        this.notificationIconRes = iconResId
        this.colorAccent = colorAccent
        this.largeNotificationIconRes = largeIconRes
    }

    /**
     * **Override** it to implement your own handling of any type of alert. Make sure to take the [Context] provided by [Service.getApplicationContext].
     */
    @CallSuper
    @WorkerThread
    override fun handleTechnicalAlert(alertData: AlertData) {
    }

    /**
     * **Override** it to implement your custom rendering of any type of alert. Make sure to take the [Context] provided by [Service.getApplicationContext].
     */
    @CallSuper
    @WorkerThread
    override fun handleExternalAlert(alertData: AlertData) {
    }

    /**
     * **Override** it to implement your custom rendering of any type of alert immersive. Make sure to take the [Context] provided by [Service.getApplicationContext].
     */
    @WorkerThread
    override fun handleSunAlertData(alertData: AlertData): Boolean {
        return false
    }

    /**
     * **Override** it to define your custom notification channel creation. Make sure to take the [Context] provided by [Service.getApplicationContext].
     */
    @CallSuper
    @WorkerThread
    override fun createNotificationChannel(channelId: String): NotificationChannel? {
        var result: NotificationChannel? = null
        // Only the default channel id is created, and only on API 26 and above where channels
        // exist. Any other id returns null.
        if ("channel_def" == channelId && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = NotificationChannel("channel_def", context.getString(R.string.notification_channel_default), NotificationManager.IMPORTANCE_DEFAULT).apply {
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                enableLights(true)
                enableVibration(true)
                lightColor = colorAccent
            }
        }

        return result
    }

    /**
     * Override in order to resolve the channel id to use to display an incoming alert.
     */
    @WorkerThread
    override fun resolveNotificationChannelId(alertData: AlertData): String {
        // Always matches the only id that createNotificationChannel builds, so an override must
        // keep both in step.
        return "channel_def"
    }

    /**
     * Default implementation of an alert handling as a notification.
     *
     * The incoming params represent the computed information in order to display the incoming alert.
     *
     * @param addHeadsUp  To know if the notification should be push as head-up
     */
    @WorkerThread
    open fun showNotification(alertData: AlertData, largeIcon: Bitmap?, bigPicture: Bitmap?, addHeadsUp: Boolean) {
        // Computing texts to display
        val title: CharSequence = alertData.notificationTitle?.takeIf { it.isNotEmpty() } ?: getNotificationTitle()

        // creating the notification
        val channelId = resolveNotificationChannelId(alertData) ?: "channel_def"
        val builder = NotificationCompat.Builder(context, channelId)
            .apply {
                setVisibility(alertData.notificationVisibility)

                // small icon is mandatory, set a transparent one as fallback
                if (notificationIconRes != Resources.ID_NULL) {
                    setSmallIcon(notificationIconRes)
                } else {
                    setSmallIcon(android.R.color.transparent)
                }
                setTicker(alertData.message)
                // A missing alert timestamp falls back to the time the notification is built.
                setWhen(alertData.alertWhen ?: System.currentTimeMillis())
                when (alertData.chronometerType) {
                    null -> setUsesChronometer(false)
                    AlertData.TypeAndUriHelper.ChronometerType.NONE -> setUsesChronometer(false)
                    AlertData.TypeAndUriHelper.ChronometerType.COUNTDOWN -> {
                        setUsesChronometer(true)
                        setChronometerCountDown(true)
                    }
                    AlertData.TypeAndUriHelper.ChronometerType.COUNT_UP -> {
                        setUsesChronometer(true)
                        setChronometerCountDown(false)
                    }
                }
                setAutoCancel(true)
                setLargeIcon(largeIcon)
                setContentTitle(title)
                // An empty or null subtitle falls back to the alert message.
                setContentText(alertData.notificationSubtitle?.takeIf { it.isNotEmpty() } ?: alertData.message)
                setNumber(alertData.badge)
                if (addHeadsUp) {
                    // On API 26 and above the channel importance governs heads-up display rather
                    // than this priority.
                    setPriority(NotificationCompat.PRIORITY_HIGH)
                }
                if (bigPicture != null) {
                    // big picture notification
                    setStyle(
                        NotificationCompat.BigPictureStyle(this)
                            .bigPicture(bigPicture)
                            .setBigContentTitle(title)
                            .setSummaryText(alertData.message)
                            .also {
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                                    // The picture is shown in the collapsed view only when no
                                    // large icon competes with it.
                                    it.showBigPictureWhenCollapsed(largeIcon == null)
                                }
                            }
                    )
                } else {
                    // big text
                    setStyle(
                        NotificationCompat.BigTextStyle()
                            .setBigContentTitle(title)
                            .bigText(alertData.message)
                    )
                }

                // Buttons are appended in reverse order, so button3 takes the first action slot
                // and button1 the last.
                addAction(this, alertData, alertData.button3Label, alertData.button3Icon, alertData.button3Action)
                addAction(this, alertData, alertData.button2Label, alertData.button2Icon, alertData.button2Action)
                addAction(this, alertData, alertData.button1Label, alertData.button1Icon, alertData.button1Action)

                // a resolved sound replaces the default sound, an unresolved one keeps it
                val defaults = alertData.sound?.let { soundName ->
                    resolveSound(soundName)?.let { soundUri ->
                        setSound(soundUri)
                        // DEFAULT_SOUND is left out here so the default does not replace the
                        // custom sound set just above. With no sound name only vibration is
                        // requested, and an unresolved name keeps the default sound.
                        NotificationCompat.DEFAULT_VIBRATE
                    } ?: (NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
                } ?: NotificationCompat.DEFAULT_VIBRATE
                setDefaults(defaults)
                setColor(colorAccent)

                // action local callback of delete
                buildServiceCallbackIntent(computeRequestCode(alertData, AlertData.typeToString(1), "/_delete"), alertData, alertData.buildLocalActionUri("/_delete"))?.let { deleteIntent ->
                    setDeleteIntent(deleteIntent)
                }

                // action local callback of content - define the URI of the action and display or not according
                alertData.uri?.let { uri ->
                    setContentIntent(buildServiceCallbackIntent(computeRequestCode(alertData, AlertData.typeToString(1), alertData.uri), alertData, uri))
                } ?: AuthentUiDefaults.getInstance().servicesAdapter.logEvent(Event.newBuilder().typeError().key(context.getString(R.string.dalreraAlertingAlertHandlerUriBuildFailureLabel)).value(context.getString(R.string.dalreraAlertingAlertHandlerUriBuildFailureInfo, alertData.campaignId, alertData.uri)).build())
            }

        // notify it
        notify(alertData, builder)
    }

    /**
     * Handle the display of the alert as a notification from the [AlertData] provided
     *
     * @param addHeadsUp  To know if the notification should be push as head-up
     */
    @WorkerThread
    private fun showNotification(alertData: AlertData, addHeadsUp: Boolean) {
        val largeIconUri = alertData.largeIconUri
        when {
            // A remote large icon takes precedence over the large icon resource from the
            // constructor or meta-data.
            !largeIconUri.isNullOrEmpty() -> showNotification(alertData, bitmapContentFetcher.fetchBitmapInCache(largeIconUri), addHeadsUp)
            else -> {
                // On API 31 and above the resource large icon is dropped when a big picture is
                // requested, so the collapsed view can show the picture instead.
                val largeIcon = if (largeNotificationIconRes == Resources.ID_NULL || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alertData.bigPictureUri != null)) null else BitmapFactory.decodeResource(context.resources, largeNotificationIconRes)
                showNotification(alertData, largeIcon, addHeadsUp)
            }
        }
    }

    /**
     * Handle the display of the alert as a notification from the [AlertData] provided
     *
     * @param addHeadsUp  To know if the notification should be push as head-up
     * @param largeIcon icon to display on the left as optional for performance reason
     */
    @WorkerThread
    private fun showNotification(alertData: AlertData, largeIcon: Bitmap?, addHeadsUp: Boolean) {
        // Without a big picture URI the bitmap is null, and showNotification then uses the big
        // text style.
        showNotification(alertData, largeIcon, alertData.bigPictureUri?.let { bitmapUri -> bitmapContentFetcher.fetchBitmapInCache(bitmapUri) }, addHeadsUp)
    }

    /**
     * Cancel the notification displayed for the alert.
     */
    @WorkerThread
    override fun handleNotificationAlertDeletion(alertData: AlertData) {
        // Uses the same id derivation as notify, so an override of buildNotificationId changes
        // both posting and cancelling.
        NotificationManagerCompat.from(context).cancel(buildNotificationId(alertData))
    }

    /**
     * Display the alert as a notification.
     */
    @WorkerThread
    override fun handleNotificationAlertDisplay(alertData: AlertData, addHeadsUp: Boolean) {
        showNotification(alertData, addHeadsUp)
    }

    /**
     * Forward the notification of the alert to Android, only when the notification permission is granted.
     *
     * It is highly recommended not to override as it can impact the way a remote message is displayed.
     *
     * @param alertData used to compute the id of the notification
     */
    @WorkerThread
    open fun notify(alertData: AlertData, builder: NotificationCompat.Builder) {
        // When the permission is not granted the alert is dropped without posting or logging
        // anything.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            val manager = NotificationManagerCompat.from(context)
            val id = buildNotificationId(alertData)
            val notification: Notification = builder.build()
            // Set after build, this replaces the ticker given to the builder, turning an empty
            // message into a null ticker.
            notification.tickerText = alertData.message?.takeIf { it.isNotEmpty() }
            manager.notify(id, notification)
        }
    }

    /**
     * Override in order to change the id of the notification being used to display the alert.
     *
     * Uses the collapse key (unless it is [REMOTE_MESSAGE_COLLAPSE_KEY_DEF]), then the message id, then the URI.
     *
     * @return [NOTIFICATION_ID_ALERT] when none of them is available
     */
    @WorkerThread
    open fun buildNotificationId(alertData: AlertData): Int {
        // Alerts sharing a collapse key get the same id, so the later one replaces the earlier.
        // For example, two alerts with key "promo" both use "promo".hashCode(). The
        // "do_not_collapse" key is skipped so such alerts fall back to their message id.
        val key = alertData.collapseKey?.takeIf { it != REMOTE_MESSAGE_COLLAPSE_KEY_DEF } ?: alertData.messageId
        return key?.hashCode() ?: alertData.uri?.hashCode() ?: NOTIFICATION_ID_ALERT
    }

    /**
     * Override to change the way an action is added.
     */
    @WorkerThread
    open fun addAction(builder: NotificationCompat.Builder, alertData: AlertData, label: String?, icon: String?, action: String?) {
        if (action == null || AlertData.extractAction(action, "/_delete") != null) {
            // no action to generate or du to deletion exclude in for a notification
            return
        }

        // getIdentifier returns 0, equal to Resources.ID_NULL, for an unknown name, so an
        // unresolved icon name is handled like no icon.
        val iconRes = if (icon.isNullOrEmpty()) Resources.ID_NULL else context.resources.getIdentifier(icon, "drawable", context.packageName)
        // do not display null icon and no label
        if (iconRes == Resources.ID_NULL && TextUtils.isEmpty(label)) {
            return
        }
        // fallback to empty icon
        val actionIconRes = if (iconRes == Resources.ID_NULL) R.drawable.abc_ic_clear_material else iconRes

        // Reaching here means either an icon or a label exists, so a null label becomes an empty
        // string next to a real icon.
        buildServiceCallbackIntent(computeRequestCode(alertData, AlertData.typeToString(1), action), alertData, action)?.let { buttonIntent ->
            builder.addAction(actionIconRes, label ?: "", buttonIntent)
        } ?: AuthentUiDefaults.getInstance().servicesAdapter.logEvent(Event.newBuilder().typeError().key(context.getString(R.string.dalreraAlertingAlertHandlerUriBuildFailureLabel)).value(context.getString(R.string.dalreraAlertingAlertHandlerUriBuildFailureInfo, alertData.campaignId, action)).build())
    }

    /**
     * Override in order to define the default title of the notification
     *
     * @return default notification title
     */
    @WorkerThread
    open fun getNotificationTitle(): String {
        return ""
    }

    /**
     * Resolve the sound from the name provided by the alert.
     *
     * @return resolved sound otherwise null if not resolution
     */
    @WorkerThread
    open fun resolveSound(soundName: String): Uri? {
        return null
    }

    /**
     * Build the intent responsible for the alert handling related to callback from actions.
     *
     * @param pendingIntentId Id of the pending intent, based on [computeRequestCode]
     * @param alertData Alert data related to the callback to perform
     * @param action Action URI responsible for the callback to performed
     */
    @WorkerThread
    open fun buildServiceCallbackIntent(pendingIntentId: Int, alertData: AlertData, action: String): PendingIntent? {
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and above. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing PendingIntent that has the same request code.
        return buildAlertPendingIntent(context, alertData, action, 1, pendingIntentId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Build the [PendingIntent] for the current alert related to an action.
     *
     * @param context Android context
     * @param alertData Alert data related to the intent to create
     * @param actionUri Action URI responsible for the intent
     * @param source Source of the action
     * @param pendingIntentId Pending intent request code to use
     * @param flags Pending intent flags behavior to use
     * @return a broadcast for a broadcast action, an activity otherwise
     */
    @WorkerThread
    fun buildAlertPendingIntent(context: Context, alertData: AlertData, actionUri: String, source: Int, pendingIntentId: Int, flags: Int): PendingIntent {
        // An override intent always wins and is always started as an activity. If it yields no
        // PendingIntent, the default routing below is used.
        var intent = overrideAlertIntent(alertData, actionUri)
        // try override before
        if (intent != null) {
            val pendingIntent = PendingIntent.getActivity(context, pendingIntentId, intent, flags)
            if (pendingIntent != null) {
                return pendingIntent
            }
        }

        // test if has to open as deep link
        if (handleActionAsDeepLink(alertData, actionUri)) {
            intent = createDeepLinkIntent(alertData, actionUri, source)
            return PendingIntent.getActivity(context, pendingIntentId, intent, flags)
        }

        // test if has to open by forward or as a broadcast
        val actionTarget = DeepLinkFactory.ActionTarget.parse(actionUri)
        // Broadcast targets go to AlertBroadcastReceiver, and the other known targets go through
        // ResultActivity. Anything unrecognised is opened as a deep link.
        return when (actionTarget) {
            is DeepLinkFactory.ActionTarget.Broadcast -> {
                intent = createForwardIntent(alertData, actionUri, source, AlertBroadcastReceiver::class.java)
                PendingIntent.getBroadcast(context, pendingIntentId, intent, flags)
            }
            is DeepLinkFactory.ActionTarget.Local,
            is DeepLinkFactory.ActionTarget.Platform,
            is DeepLinkFactory.ActionTarget.Service,
            is DeepLinkFactory.ActionTarget.Internal -> {
                intent = createForwardIntent(alertData, actionUri, source, ResultActivity::class.java).apply {
                    IntentChecks.check(this)
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
                PendingIntent.getActivity(context, pendingIntentId, intent, flags)
            }
            else -> {
                intent = createDeepLinkIntent(alertData, actionUri, source)
                PendingIntent.getActivity(context, pendingIntentId, intent, flags)
            }
        }
    }

    /**
     * Create an [Intent] targeting the given class in order to forward the action of the alert.
     */
    open fun createForwardIntent(alertData: AlertData, action: String?, source: Int, className: Class<*>): Intent {
        return Intent(context, className).apply {
            // Restricting to this package keeps the callback from being resolved by another app.
            setPackage(context.packageName)
            this.action = "com.dalrera.services.alerting.ALERT_CALLBACK"
            putAlertExtras(alertData, action, AlertData.typeToString(source))
        }
    }

    /**
     * Create an [Intent] who will be responsible to directly open the Android application
     */
    open fun createDeepLinkIntent(alertData: AlertData, uri: String, source: Int): Intent {
        return AuthentUiDefaults.getInstance().deepLinkFactory.buildDeepLinkIntent(Intent(Intent.ACTION_VIEW).apply {
            this.`package` = context.packageName
            data = Uri.parse(uri)
            // NEW_TASK is needed because the intent is started from the application context.
            // CLEAR_TASK replaces any existing task of the app.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }, alertData, uri, AlertData.typeToString(source))
    }

    /**
     * Built on first use, so AuthentUiDefaults must be initialised before the first image fetch.
     * Subclasses may supply their own fetcher.
     */
    open val bitmapContentFetcher: BitmapContentFetcher by lazy {
        BitmapContentFetcher(
            AuthentUiDefaults.getInstance().config.context,
            AuthentUiDefaults.getInstance().http?.httpClient?.newBuilder(),
            AuthentUiDefaults.getInstance().servicesAdapter
        )
    }

    companion object {
        /**
         * Id of the notification when the alert provides no collapse key, message id or URI
         */
        private const val NOTIFICATION_ID_ALERT = 123456
        /**
         * This collapse key is treated as "no collapse key" when building the notification id.
         */
        private const val REMOTE_MESSAGE_COLLAPSE_KEY_DEF = "do_not_collapse"

        /**
         * Key is **com.dalrera.android.services.alerting.ui.notification.default_icon**
         */
        private const val NOTIFICATION_ICON_DEF = "com.dalrera.android.services.alerting.ui.notification.default_icon"

        /**
         * Key is **com.dalrera.android.services.alerting.ui.notification.default_color**
         */
        private const val NOTIFICATION_ACCENT_COLOR_DEF = "com.dalrera.android.services.alerting.ui.notification.default_color"

        /**
         * Key is **com.dalrera.android.services.alerting.ui.notification.default_large_icon**
         */
        private const val NOTIFICATION_LARGE_ICON_DEF = "com.dalrera.android.services.alerting.ui.notification.default_large_icon"

        /**
         * Build an id based of different properties of the [AlertData].
         */
        fun computeRequestCode(alertData: AlertData, type: String?, uri: String?): Int {
            // Equal alert id, type and URI give an equal request code, so the same PendingIntent
            // is reused, while each distinct action URI gets its own. With all three null the
            // result is 31 * (31 * 31) = 29791. Int overflow wraps silently.
            var result = 31 * (31 + (type?.hashCode() ?: 0)) + (uri?.hashCode() ?: 0)
            result = 31 * result + (alertData.id?.hashCode() ?: 0)
            return result
        }

        private val LOGGER = LoggerFactory.getLogger(AlertHandlerUi::class.java)
    }
}
