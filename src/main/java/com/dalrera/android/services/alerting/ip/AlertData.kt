package com.dalrera.android.services.alerting.ip

import android.net.Uri
import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.app.NotificationCompat
import androidx.core.os.BundleCompat
import com.dalrera.android.services.platform.interfaces.XmsPushDataService
import com.dalrera.android.services.platform.interfaces.XmsPushDataService.RemoteMessage
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Locale

/**
 * AlertData is a wrapper for a push data
 */
@Keep
open class AlertData {

    private val bundle: Bundle

    var remoteMessage: RemoteMessage? = null
        private set

    /**
     * @param bundle Bundle of the alert or null
     */
    constructor(bundle: Bundle?) {
        this.bundle = bundle ?: Bundle()
        // The class loader must be set before reading the parcelable below, so the Bundle can find
        // the RemoteMessage class when it unmarshals it.
        this.bundle.classLoader = RemoteMessage::class.java.classLoader
        if (this.bundle.containsKey(KEY_REMOTE_MESSAGE)) {
            // Only read when the key is present. A bundle made by the RemoteMessage constructor,
            // then passed through toBundle, rebuilds the same remoteMessage here.
            remoteMessage = BundleCompat.getParcelable(this.bundle, KEY_REMOTE_MESSAGE, RemoteMessage::class.java)
        }
    }

    /**
     * create a duplicate data object (clone)
     */
    constructor(clone: AlertData) {
        bundle = Bundle()
        bundle.classLoader = RemoteMessage::class.java.classLoader
        // The RemoteMessage reference is shared with the source, not copied. Only the bundle
        // entries are copied, and that copy is shallow.
        remoteMessage = clone.remoteMessage
        bundle.putAll(clone.bundle)
    }

    constructor(message: XmsPushDataService.RemoteMessage?) {
        this.remoteMessage = message
        bundle = Bundle()
        bundle.classLoader = RemoteMessage::class.java.classLoader
        // Storing the message in the bundle lets toBundle and AlertData(Bundle) rebuild it later.
        bundle.putParcelable(KEY_REMOTE_MESSAGE, this.remoteMessage)
    }

    /**
     * Create an AlertData object.
     *
     * Use this method to create object to store data of the alert to display.
     *
     * @param alertId identifier of alert
     * @param message text of alert
     * @param url     URI when the alert is clicked
     * @param sound   name of custom sound to play
     * @param endTime Time of the end of alert or 0 if no end time
     */
    constructor(alertId: String, message: String?, url: String?, sound: String?, endTime: Long) {

        // No remoteMessage here, so every getter reads these bundle values. The end time is stored
        // as a string because the endTime getter parses a string from either source.
        val bundle = Bundle().apply {
            putInt(KEY_SUN_VERSION, 1)
            putString(KEY_ID, alertId)
            putString(KEY_MSG, message)
            putString(KEY_URL, url)
            putString(KEY_SOUND, sound)
            putString(KEY_END_TIME, endTime.toString())
        }
        this.bundle = bundle
    }

    /**
     * Get version of push format
     */
    val pushVersion: Int
        get() {
            // A value in the push data wins. If it does not parse, the bundle int is used, and 0
            // when that is absent.
            val version = remoteMessage?.data?.get(KEY_SUN_VERSION)
            if (version != null) {
                try {
                    return version.toInt()
                } catch (e: Exception) {
                }
            }
            return bundle.getInt(KEY_SUN_VERSION, 0)
        }

    /**
     * Get id of the alert
     */
    var id: String?
        get() =
            remoteMessage?.data?.let {
                // The current key is preferred. The legacy key is read only from push data and
                // only when the current key is missing. A non-string value becomes null and falls
                // back to the bundle.
                if (it.containsKey(AlertData.KEY_ID)) it[AlertData.KEY_ID] else it[AlertData.KEY_ID_OLD]
            }
                ?: bundle.getString(KEY_ID)
        set(id) {
            bundle.putString(KEY_ID, id)
        }

    val messageId: String?
        get() = remoteMessage?.messageId

    val from: String?
        get() = remoteMessage?.from

    var message: String?
        get() {
            // Unlike the other getters, once push data exists the bundle is never read, so a value
            // set through the setter is not seen.
            val data = remoteMessage?.data ?: return bundle.getString(KEY_MSG)
            return data[if (!data.containsKey(AlertData.KEY_MSG)) AlertData.KEY_MSG_OLD else AlertData.KEY_MSG]
        }
        set(message) {
            bundle.putString(KEY_MSG, message)
        }

    var messageHtml: String?
        get() = remoteMessage?.data?.get(KEY_MSG_HTML) ?: bundle.getString(KEY_MSG_HTML)
        set(message) {
            bundle.putString(KEY_MSG_HTML, message)
        }

    /**
     * Set visibility level on the lock screen as in [NotificationCompat].
     * Use [NotificationCompat.VISIBILITY_PRIVATE] or [NotificationCompat.VISIBILITY_PUBLIC], [NotificationCompat.VISIBILITY_SECRET] value.
     * If not set, [Notification.VISIBILITY_PUBLIC] is used by default.
     * @param visibility visibility level to set
     */
    var notificationVisibility: Int
        get() {
            // Push data takes precedence over the bundle. Any value that is missing or not
            // recognised reads as VISIBILITY_PUBLIC.
            val visibilityLevel = remoteMessage?.data?.get(KEY_VISIBILITY_LEVEL) ?: bundle.getString(KEY_VISIBILITY_LEVEL)
            return buildNotificationVisibility(visibilityLevel, NotificationCompat.VISIBILITY_PUBLIC)
        }
        set(visibility) {
            when (visibility) {
                NotificationCompat.VISIBILITY_PUBLIC -> bundle.putString(KEY_VISIBILITY_LEVEL, VISIBILITY_PUBLIC_VALUE)
                NotificationCompat.VISIBILITY_PRIVATE -> bundle.putString(KEY_VISIBILITY_LEVEL, VISIBILITY_PRIVATE_VALUE)
                NotificationCompat.VISIBILITY_SECRET -> bundle.putString(KEY_VISIBILITY_LEVEL, VISIBILITY_SECRET_VALUE)
                else -> bundle.remove(KEY_VISIBILITY_LEVEL)
            }
        }

    var notificationTitle: String?
        get() = remoteMessage?.data?.get(KEY_NOTIFICATION_TITLE) ?: bundle.getString(KEY_NOTIFICATION_TITLE)
        set(notificationTitle) {
            if (notificationTitle != null) {
                bundle.putString(KEY_NOTIFICATION_TITLE, notificationTitle)
            } else {
                bundle.remove(KEY_NOTIFICATION_TITLE)
            }
        }

    var notificationSubtitle: String?
        get() = remoteMessage?.data?.get(KEY_NOTIFICATION_SUBTITLE) ?: bundle.getString(KEY_NOTIFICATION_SUBTITLE)
        set(notificationSubtitle) {
            if (notificationSubtitle != null) {
                bundle.putString(KEY_NOTIFICATION_SUBTITLE, notificationSubtitle)
            } else {
                bundle.remove(KEY_NOTIFICATION_SUBTITLE)
            }
        }

    /**
     * Get or set sound
     */
    var sound: String?
        get() = remoteMessage?.data?.get(KEY_SOUND) ?: bundle.getString(KEY_SOUND)
        set(soundUri) {
            bundle.putString(KEY_SOUND, soundUri)
        }

    /**
     * Get or set the displayed URI for the notification
     */
    var uri: String?
        get() {
            remoteMessage?.data?.run {
                // The legacy "url" key is used only when the current key is absent. A non-string
                // value returns null here rather than falling back to the bundle.
                if (this.containsKey(KEY_URL)) this[KEY_URL]
                else this[KEY_URL_OLD]
            }?.let {
                return it
            }
            return bundle.getString(KEY_URL)
        }
        set(uri) {
            bundle.putString(KEY_URL, uri)
        }

    /**
     * Get or set custom webview URI of the notification
     */
    var webviewUri: String?
        get() = remoteMessage?.data?.get(KEY_WEBVIEW_URI) ?: bundle.getString(KEY_WEBVIEW_URI)
        set(webviewUri) {
            if (webviewUri != null) {
                bundle.putString(KEY_WEBVIEW_URI, webviewUri)
            } else {
                bundle.remove(KEY_WEBVIEW_URI)
            }
        }

    /**
     * Get or set URI of the image to show in expandable mode of the notification
     */
    var bigPictureUri: String?
        get() = remoteMessage?.data?.get(KEY_BIG_PICTURE_URI) ?: bundle.getString(KEY_BIG_PICTURE_URI)
        set(bigPictureUri) {
            if (bigPictureUri != null) {
                bundle.putString(KEY_BIG_PICTURE_URI, bigPictureUri)
            } else {
                bundle.remove(KEY_BIG_PICTURE_URI)
            }
        }

    /**
     * Get or set URI of the image that will be set as large icon of the notification.
     */
    var largeIconUri: String?
        get() = remoteMessage?.data?.get(KEY_LARGE_ICON_URI) ?: bundle.getString(KEY_LARGE_ICON_URI)
        set(largeIconUri) {
            if (largeIconUri != null) {
                bundle.putString(KEY_LARGE_ICON_URI, largeIconUri)
            } else {
                bundle.remove(KEY_LARGE_ICON_URI)
            }
        }

    /**
     * Get or set the time of the notification
     */
    var alertWhen: Long?
        get() = if (bundle.containsKey(KEY_WHEN)) bundle.getLong(KEY_WHEN) else null
        set(alertWhen) {
            if (alertWhen != null) {
                bundle.putLong(KEY_WHEN, alertWhen)
            } else {
                bundle.remove(KEY_WHEN)
            }
        }

    /**
     * Get or set the chronometer type of the notification.
     */
    var chronometerType: TypeAndUriHelper.ChronometerType?
        get() = buildChronometerType(bundle.getInt(KEY_CHRONOMETER))
        set(chronometerType) {
            if (chronometerType != null) {
                bundle.putInt(KEY_CHRONOMETER, chronometerType.value)
            } else {
                bundle.remove(KEY_CHRONOMETER)
            }
        }

    /**
     * Get or set the campaign identifier
     */
    var campaignId: String?
        get() = remoteMessage?.data?.get(KEY_CAMPAIGN_ID) ?: bundle.getString(KEY_CAMPAIGN_ID)
        set(campaignId) {
            bundle.putString(KEY_CAMPAIGN_ID, campaignId)
        }

    /**
     * Get default type of the notification
     */
    var type: Int
        get() {
            val strType = remoteMessage?.data?.get(KEY_TYPE) ?: bundle.getString(KEY_TYPE)
            return buildType(strType, TYPE_SYSTEM)
        }
        set(type) {
            val strType = TypeAndUriHelper.typeToString(type)
            // An int outside the four known types is ignored, and any previous value stays.
            if (strType != null) {
                bundle.putString(KEY_TYPE, strType)
            }
        }

    /**
     * Get or set the foreground type of the notification.
     * This values overwrite [type] value when the app is running in foregrounds.
     */
    var foregroundType: Int
        get() {
            val strType = remoteMessage?.data?.get(KEY_TYPE_FOREGROUND) ?: bundle.getString(KEY_TYPE_FOREGROUND)
            // If no foreground type is set, the plain type is used. A non-null but unknown string
            // still maps to TYPE_TECHNICAL.
            return buildType(strType, type)
        }
        set(type) {
            val strType = TypeAndUriHelper.typeToString(type)
            if (strType != null) {
                bundle.putString(KEY_TYPE_FOREGROUND, strType)
            }
        }

    /**
     * Get or set the end time of the alert.
     */
    var endTime: Long
        get() {
            var endTime: Long = 0
            try {
                // Returns 0 when the value is absent or not a valid long, for example "tomorrow".
                val dateText = remoteMessage?.data?.get(KEY_END_TIME) ?: bundle.getString(KEY_END_TIME)
                dateText?.apply {
                    endTime = this.toLong()
                }
            } catch (nfe: NumberFormatException) {
            }
            return endTime
        }
        set(endTime) {
            bundle.putString(KEY_END_TIME, endTime.toString())
        }

    /**
     * Get or set the value of the badge when the notification is received.
     */
    var badge: Int
        get() {
            val strBadge = remoteMessage?.data?.get(KEY_BADGE) ?: bundle.getString(KEY_BADGE)
            // -1 means no badge value. The setter removes the key for any negative value.
            return buildBadge(strBadge, -1)
        }
        set(badge) {
            if (badge >= 0) {
                bundle.putString(KEY_BADGE, badge.toString())
            } else {
                bundle.remove(KEY_BADGE)
            }
        }

    val button1Label: String?
        get() = remoteMessage?.data?.get(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_LABEL) ?: bundle.getString(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_LABEL)

    val button1Action: String?
        get() = remoteMessage?.data?.get(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ACTION) ?: bundle.getString(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ACTION)

    val button1Icon: String?
        get() = remoteMessage?.data?.get(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ICON) ?: bundle.getString(KEY_BASE_BUTTON1_DEF + KEY_SUFFIX_BUTTON_ICON)

    val button2Label: String?
        get() = remoteMessage?.data?.get(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_LABEL) ?: bundle.getString(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_LABEL)

    val button2Action: String?
        get() = remoteMessage?.data?.get(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ACTION) ?: bundle.getString(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ACTION)

    val button2Icon: String?
        get() = remoteMessage?.data?.get(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ICON) ?: bundle.getString(KEY_BASE_BUTTON2_DEF + KEY_SUFFIX_BUTTON_ICON)

    val button3Label: String?
        get() = remoteMessage?.data?.get(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_LABEL) ?: bundle.getString(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_LABEL)

    val button3Action: String?
        get() = remoteMessage?.data?.get(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ACTION) ?: bundle.getString(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ACTION)

    val button3Icon: String?
        get() = remoteMessage?.data?.get(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ICON) ?: bundle.getString(KEY_BASE_BUTTON3_DEF + KEY_SUFFIX_BUTTON_ICON)

    val collapseKey: String?
        get() = remoteMessage?.collapseKey

    open fun buildChronometerType(
        chronometerTypeValue: Int?,
        defaultType: TypeAndUriHelper.ChronometerType = TypeAndUriHelper.ChronometerType.NONE
    ): TypeAndUriHelper.ChronometerType {
        return when (chronometerTypeValue) {
            TypeAndUriHelper.ChronometerType.COUNTDOWN.value -> TypeAndUriHelper.ChronometerType.COUNTDOWN
            TypeAndUriHelper.ChronometerType.COUNT_UP.value -> TypeAndUriHelper.ChronometerType.COUNT_UP
            TypeAndUriHelper.ChronometerType.NONE.value -> TypeAndUriHelper.ChronometerType.NONE
            else -> {
                defaultType
            }
        }
    }

    /**
     * Define if dialog title should be displayed on notification dialog
     */
    fun buildDialogTitle(): Boolean {
        // True only when push data uses the legacy "url" key. A bundle-only alert always returns
        // false.
        return remoteMessage?.data?.containsKey(KEY_URL_OLD) ?: false
    }

    /**
     * Build local URI from the relative URI of an action
     *
     * @param action Relative URI of the action to build.
     *
     * @return the URI of the action.
     */
    fun buildLocalActionUri(action: String): String {

        // With no default URI, the action is returned unchanged.
        val defaultActionUri = uri ?: return action

        val defaultUri = Uri.parse(defaultActionUri)
        val targetActionUri = Uri.Builder()
            .scheme(defaultUri.scheme)
            .authority(defaultUri.authority)
            .path(action)
            .build()

        return targetActionUri.toString()
    }

    val videoUrl: String?
        get() {
            // Null unless the uri path starts with URI_ACTION_OPEN_PLAYER.
            val videoUrl = extractAction(uri, AlertData.URI_ACTION_OPEN_PLAYER)
            return videoUrl
        }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    override fun equals(other: Any?): Boolean {
        // Two distinct alerts with a null id are never equal.
        return this === other || other is AlertData
            && id != null && id == other.id
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    override fun hashCode(): Int {
        // This agrees with equals because only the id is used.
        return id?.hashCode() ?: 0
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    override fun toString(): String {
        return ""
    }

    // region -- Buttons
    fun setButton1(label: String?, icon: String?, action: String?) {
        setButton(AlertData.KEY_BASE_BUTTON1_DEF, label, icon, action)
    }

    fun setButton2(label: String?, icon: String?, action: String?) {
        setButton(AlertData.KEY_BASE_BUTTON2_DEF, label, icon, action)
    }

    fun setButton3(label: String?, icon: String?, action: String?) {
        setButton(AlertData.KEY_BASE_BUTTON3_DEF, label, icon, action)
    }
    // endregion

    /**
     * Get a bundle
     *
     * @return a bundle with values from this object.
     * @see #AlertData(Bundle)
     */
    fun toBundle(bundle: Bundle?): Bundle {
        // Entries are written into the caller's bundle, and keys that already exist are
        // overwritten. The same instance is returned when one is given.
        val result = bundle ?: Bundle()

        result.putAll(this.bundle)

        return result
    }

    // region -- Helpers

    private fun setButton(baseButton: String, label: String?, icon: String?, action: String?) {
        // Null arguments are stored as null entries, which the button getters read back as null.
        bundle.putString(baseButton + AlertData.KEY_SUFFIX_BUTTON_LABEL, label)
        bundle.putString(baseButton + AlertData.KEY_SUFFIX_BUTTON_ICON, icon)
        bundle.putString(baseButton + AlertData.KEY_SUFFIX_BUTTON_ACTION, action)
    }

    @Suppress("SameParameterValue")
    open fun buildNotificationVisibility(visibility: String?, defaultVisibility: Int): Int {
        visibility?.apply {
            // Matching ignores case. Locale.US keeps lowercasing independent of the device locale.
            return when (this.lowercase(Locale.US)) {
                VISIBILITY_PUBLIC_VALUE -> NotificationCompat.VISIBILITY_PUBLIC
                VISIBILITY_PRIVATE_VALUE -> NotificationCompat.VISIBILITY_PRIVATE
                VISIBILITY_SECRET_VALUE -> NotificationCompat.VISIBILITY_SECRET
                else -> {
                    defaultVisibility
                }
            }
        }
        return defaultVisibility
    }

    open fun buildBadge(badgeValue: String?, defaultBadgeValue: Int): Int {
        val badge = badgeValue
            ?.run {
                // An empty string is treated like a missing value.
                if (this.isEmpty()) null
                else this
            }

        badge?.apply {
            try {
                // Non-numeric text, for example "abc", falls through to the default.
                return Integer.valueOf(this)
            } catch (nfe: NumberFormatException) {
                // Failed to parse badge
            }
        }
        return defaultBadgeValue
    }

    open fun buildType(type: String?, defaultType: Int): Int {
        // Only null yields defaultType. "silent" and any other non-null string, including "", map
        // to TYPE_TECHNICAL.
        type?.apply {
            return when (this.lowercase(Locale.US)) {
                TYPE_TECHNICAL_VALUE -> TYPE_TECHNICAL
                TYPE_SYSTEM_VALUE -> TYPE_SYSTEM
                TYPE_POPUP_VALUE -> TYPE_POPUP
                TYPE_WEBVIEW_VALUE -> TYPE_WEBVIEW
                TYPE_SILENT_VALUE -> TYPE_TECHNICAL
                else -> TYPE_TECHNICAL
            }
        }
        return defaultType
    }

    // endregion

    companion object TypeAndUriHelper {

        private val LOGGER: Logger = LoggerFactory.getLogger(AlertData::class.java)

        private const val TYPE_TECHNICAL_VALUE = "technical"
        private const val TYPE_SYSTEM_VALUE = "system"
        private const val TYPE_POPUP_VALUE = "popup"
        private const val TYPE_WEBVIEW_VALUE = "webview"
        private const val TYPE_SILENT_VALUE = "silent"
        /**
         * These ints are stored as their lowercase strings through typeToString, and buildType
         * reads them back.
         */
        const val TYPE_TECHNICAL = 0 // "technical" ""
        const val TYPE_SYSTEM = 1 // "system"
        const val TYPE_POPUP = 2 // "popup"
        const val TYPE_WEBVIEW =
            3 // "webview"

        /**
         * Read as a string from push data but as an int from the bundle.
         */
        const val KEY_SUN_VERSION = "sun_push_version"

        /**
         * Id of the alert is a string.
         */
        const val KEY_ID = "push_id"

        /**
         * @deprecated use `KEY_ID` instead
         */
        private const val KEY_ID_OLD = "view"
        const val KEY_MSG = "body_text"

        private const val KEY_MSG_OLD = "alert"
        const val KEY_MSG_HTML = "body_html"
        private const val KEY_VISIBILITY_LEVEL = "visibility_level"
        const val KEY_NOTIFICATION_TITLE = "title"
        const val KEY_NOTIFICATION_SUBTITLE = "subtitle"

        /**
         * The URI is a ressource identifier of the target content.
         * There are two types of URI: Local and Remote.
         * <br></br>
         * A local URI is composed of 3 parts:
         * - scheme
         * - authority
         * - action (path): ex: `/_delete`
         * <br></br>
         * A remote URI is a valid URI which can be open with an application of the device.
         */
        const val KEY_URL = "default_action_url"

        /**
         * URI identifier of the custom webview content to display in place of alert dialog UI.
         */
        const val KEY_WEBVIEW_URI = "webview_url"

        /**
         * @deprecated use `KEY_URL` instead
         */
        private const val KEY_URL_OLD = "url"

        const val KEY_TYPE = "type"
        const val KEY_TYPE_FOREGROUND = "type_foreground"
        const val KEY_WHEN = "when"
        const val KEY_SOUND = "sound"

        const val KEY_END_TIME = "endtime"

        /**
         * KEY_BADGE allows the app to change the value of the badge when the notification is received.
         */
        const val KEY_BADGE = "badge"

        const val KEY_LARGE_ICON_URI = "icon_url"
        private const val KEY_BIG_PICTURE_URI = "image_url"
        const val KEY_CHRONOMETER = "chronometer"
        const val KEY_CAMPAIGN_ID = "campaign_id"
        const val URI_ACTION_OPEN_APPLICATION = "/_openapp/"
        const val URI_ACTION_OPEN_BROWSER = "/_openbrowser/"
        const val URI_ACTION_OPEN_PLAYER = "/_openplayer/"
        const val URI_ACTION_DELETE = "/_delete"
        const val URI_ACTION_LAUNCH_INTENT = "/_launchintent/"
        private const val KEY_BASE_BUTTON1_DEF = "btn1."
        private const val KEY_BASE_BUTTON2_DEF = "btn2."
        private const val KEY_BASE_BUTTON3_DEF = "btn3."
        private const val KEY_SUFFIX_BUTTON_LABEL = "label"
        private const val KEY_SUFFIX_BUTTON_ICON = "icon"
        private const val KEY_SUFFIX_BUTTON_ACTION = "action_url"
        /**
         * Key under which the RemoteMessage parcelable is kept in the bundle. It is copied out by
         * toBundle.
         */
        private const val KEY_REMOTE_MESSAGE = "fcmRemoteMessage"
        private const val VISIBILITY_PUBLIC_VALUE = "public"
        private const val VISIBILITY_PRIVATE_VALUE = "private"
        private const val VISIBILITY_SECRET_VALUE = "secret"

        @JvmStatic
        fun buildTypeString(type: Int): String? {
            return typeToString(type)
        }

        // region -- Static methods

        /**
         * Convert the type value into understandable string
         *
         * @param type Int that we want to convert in string
         * @return The string corresponding to `type`
         */
        fun typeToString(type: Int): String? {
            // Returns null for any int other than 0 to 3. The setters rely on this to ignore
            // unknown types.
            when (type) {
                TYPE_TECHNICAL -> return TYPE_TECHNICAL_VALUE
                TYPE_SYSTEM -> return TYPE_SYSTEM_VALUE
                TYPE_POPUP -> return TYPE_POPUP_VALUE
                TYPE_WEBVIEW -> return TYPE_WEBVIEW_VALUE
            }
            return null
        }

        /**
         * Extract the action part of an URI.
         *
         * For example, using `/_open/` URI action on an URI whose path is `/_open/<encoded target>`
         * will return the decoded target.
         *
         * @param uri URI to parse
         * @param uriAction    URI Action we want to extract
         * @param requireDecode `true` to decode the value of the action or `false` for no decoding
         * @return the action part of the URI or null if the URI does not contain the action
         */
        fun extractAction(uri: String?, uriAction: String, requireDecode: Boolean = true): String? {
            var value: String? = null
            if (uri != null) {
                val path = Uri.parse(uri).encodedPath
                if (path != null) {
                    // A path exactly equal to the action gives an empty string, not null.
                    if (uriAction == path) {
                        value = ""
                    } else if (path.startsWith(uriAction)) {
                        value = path.substring(uriAction.length)
                        if (requireDecode) {
                            value = Uri.decode(value)
                        }
                    }
                }
            }
            return value
        }

        // endregion

        enum class ChronometerType(val value: Int) {
            COUNTDOWN(-1),
            COUNT_UP(1),
            /**
             * NONE is 0 so that a missing bundle int, which Bundle.getInt reads as 0, maps to
             * NONE.
             */
            NONE(0)
        }
    }
}

/* The push message's fields, under the names this class reads them by. */
private val XmsPushDataService.RemoteMessage.data: Map<String, String> get() = data2
private val XmsPushDataService.RemoteMessage.messageId: String? get() = messageId2
private val XmsPushDataService.RemoteMessage.from: String? get() = from2
private val XmsPushDataService.RemoteMessage.collapseKey: String? get() = collapseKey2
