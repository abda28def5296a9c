package deeplink

import android.content.Intent
import com.dalrera.android.services.alerting.ip.AlertData
import extras.putAlertExtras

/**
 * How the alerting library opens the target of an alert: the kind of an action URI (one of the
 * library's local actions, see AlertData.URI_ACTION_*) and the deep-link intent of any other URI.
 */
open class DeepLinkFactory {

    /** The kind of an action URI; null from [parse] for an app deep link. */
    sealed class ActionTarget {
        /** Handled in the background (the notification is removed): "/_delete". */
        object Broadcast : ActionTarget()
        /** Opens the app, or a screen of it: "/_openapp/". */
        object Local : ActionTarget()
        /** Opens a web page in the browser: "/_openbrowser/". */
        object Platform : ActionTarget()
        /** Starts the intent given in the URI: "/_launchintent/". */
        object Service : ActionTarget()
        /** Plays a video: "/_openplayer/". */
        object Internal : ActionTarget()

        companion object {
            fun parse(actionUri: String?): ActionTarget? = when {
                AlertData.extractAction(actionUri, AlertData.URI_ACTION_DELETE) != null -> Broadcast
                AlertData.extractAction(actionUri, AlertData.URI_ACTION_OPEN_APPLICATION) != null -> Local
                AlertData.extractAction(actionUri, AlertData.URI_ACTION_OPEN_BROWSER) != null -> Platform
                AlertData.extractAction(actionUri, AlertData.URI_ACTION_LAUNCH_INTENT) != null -> Service
                AlertData.extractAction(actionUri, AlertData.URI_ACTION_OPEN_PLAYER) != null -> Internal
                else -> null
            }
        }
    }

    /** The intent opening [uri] in the app, carrying the alert it comes from. */
    open fun buildDeepLinkIntent(intent: Intent, alertData: AlertData, uri: String, source: String?): Intent =
        intent.putAlertExtras(alertData, uri, source)
}
