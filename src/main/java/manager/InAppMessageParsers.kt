/*
 * Turns the in-app message back end's responses into app models. The initialize response becomes
 * the active messages, with their triggers grouped by type. An on-event response becomes
 * displayable messages built from each message's design specs. Unusable messages are dropped, and
 * each drop is reported to the given ReportListener as an explicit event of the caller's type with
 * key "ignored". Colours and button actions are read leniently, so an unreadable value becomes
 * null or a generic action instead of discarding the message.
 */
package manager

import android.graphics.Color
import app.config2.ReportListener
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.welbevia.ws.model.InitializeMessageWsModel
import com.dalrera.android.services.welbevia.ws.model.OnEventMessageWsModel
import com.dalrera.android.services.welbevia.ws.model.OnEventResponseWsModel
import inapp.messages.ActiveMessageFromInitialize
import inapp.messages.ButtonAction
import inapp.messages.ButtonAxis
import inapp.messages.ButtonStyle
import inapp.messages.InAppMessage
import inapp.messages.RemoteStatusData
import inapp.messages.TriggerType

/** The code of a trigger for a value, as the back end writes it in a message's events. */
internal fun triggerValue(type: TriggerType, value: String): String = BaseDao.eventCode(type, value)

/**
 * The messages active for this launch, each with the events that show it by type ("screen" ->
 * the screens) and the parameters it needs. A message with no id is left out and reported.
 */
internal fun parseActiveMessages(active: List<InitializeMessageWsModel>?, reporter: ReportListener, type: String): List<ActiveMessageFromInitialize> =
    active.orEmpty().mapNotNull { message ->
        val id = message.id
        // An id that is null or "" drops the message. The report value is "no_id" because there is
        // no id to name the message by.
        if (id.isNullOrEmpty()) {
            reporter.onEvent(Event.newBuilder().type(type).key("ignored").value("no_id").setExplicitReport(true).build())
            return@mapNotNull null
        }
        val events = message.events.orEmpty().mapNotNull { event ->
            val separator = event.indexOf(':')
            // Each event is split at its first colon, so "screen:home" gives ("screen", "home")
            // and "a:b:c" gives ("a", "b:c"). An event with no colon, or one starting with a
            // colon, is skipped. groupBy then collects the values under each type in input order:
            // ["screen:home", "screen:live"] gives {screen=[home, live]}.
            if (separator <= 0) null else event.substring(0, separator) to event.substring(separator + 1)
        }.groupBy({ it.first }, { it.second })
        // A missing parameters map becomes empty, while the name is passed on as it is, possibly
        // null.
        ActiveMessageFromInitialize(id, message.name, RemoteStatusData.from(message.area), events, message.parameters.orEmpty())
    }

/**
 * The messages to show for an event, built from their design: a banner, a popup, an in-app vote,
 * or a custom message of the app. A message whose design is missing is left out and reported.
 */
internal fun parseOnEventMessages(model: OnEventResponseWsModel, reporter: ReportListener, type: String): List<InAppMessage> =
    model.messages.orEmpty().mapNotNull { message ->
        val parsed = parseMessage(message)
        // The report names the message by its name, falling back to its id. That id can itself be
        // null when it was the missing part.
        if (parsed == null) {
            reporter.onEvent(Event.newBuilder().type(type).key("ignored").value(message.name ?: message.id).setExplicitReport(true).build())
        }
        parsed
    }

/**
 * Returns null, which drops the message, when the id or designSpecs is missing or when the spec
 * for the message's area is absent. The name, or the id when there is no name, becomes the message
 * key. Missing numbers default to 0 or 0f, and a missing autoResizeText to false.
 */
private fun parseMessage(message: OnEventMessageWsModel): InAppMessage? {
    val id = message.id ?: return null
    val key = message.name ?: id
    val specs = message.designSpecs ?: return null
    // The area alone decides which spec is read, so a banner-area message that carries only a
    // popup spec still yields null.
    return when (RemoteStatusData.from(message.area)) {
        RemoteStatusData.BANNER -> specs.banner?.let { b ->
            InAppMessage.Banner(
                id, key,
                gravityTop = b.gravity.equals("top", ignoreCase = true),
                title = b.title,
                description = b.description,
                textColor = color(b.textColor),
                autoResizeText = b.autoResizeText ?: false,
                backgroundColor = color(b.backgroundColor),
                backgroundColorTop = color(b.backgroundColorTop),
                backgroundColorBottom = color(b.backgroundColorBottom),
                backgroundColorLeft = color(b.backgroundColorLeft),
                backgroundColorRight = color(b.backgroundColorRight),
                buttonAction = action(b.buttonAction),
                buttonLabel = b.buttonLabel,
                buttonStyle = ButtonStyle.from(b.buttonStyle),
                buttonCloseAction = action(b.buttonCloseAction),
                buttonCloseColor = color(b.buttonCloseColor),
                margin = b.margin ?: 0,
                imageUrl = b.imageUrl,
                imageRatio = b.imageRatio ?: 0f,
                imageWidth = b.imageWidth ?: 0,
                imageHeight = b.imageHeight ?: 0,
            )
        }
        RemoteStatusData.POPUP -> specs.popup?.let { p ->
            InAppMessage.Popup(
                id, key,
                title = p.title,
                description = p.description,
                cgu = p.cgu,
                backgroundImageUrl = p.backgroundImageUrl,
                backgroundImageRatio = p.backgroundImageRatio ?: 0f,
                imageIconUrl = p.imageIconUrl,
                imageIconWidth = p.imageIconWidth ?: 0,
                imageIconHeight = p.imageIconHeight ?: 0,
                buttonAxis = ButtonAxis.from(p.buttonAxis),
                button1Action = action(p.button1Action),
                button1Label = p.button1Label,
                button1Style = ButtonStyle.from(p.button1Style),
                button2Action = action(p.button2Action),
                button2Label = p.button2Label,
                button2Style = ButtonStyle.from(p.button2Style),
                linkAction = action(p.linkAction),
                linkLabel = p.linkLabel,
                buttonCloseAction = action(p.buttonCloseAction),
                buttonCloseColor = color(p.buttonCloseColor),
            )
        }
        // A vote needs only its spec to be present. A custom message also needs other.type, which
        // becomes its type.
        RemoteStatusData.IN_APP_VOTE -> specs.inAppVote?.let { InAppMessage.InAppVote(id, key) }
        RemoteStatusData.CUSTOM -> specs.other?.type?.let { InAppMessage.Custom(id, key, it) }
    }
}

/** A colour written "#RRGGBB" or "#AARRGGBB"; null when absent or unreadable. */
private fun color(value: String?): Int? = value?.let { runCatching { Color.parseColor(it) }.getOrNull() }

/**
 * Matches the text against the action strings of the known singleton actions. Any other non-empty
 * text is kept as Other, so an unknown action still reaches the message.
 */
private fun action(value: String?): ButtonAction? = when (value) {
    null, "" -> null
    ButtonAction.CloseAction.action -> ButtonAction.CloseAction
    ButtonAction.CloseForeverAction.action -> ButtonAction.CloseForeverAction
    ButtonAction.WidgetAction.action -> ButtonAction.WidgetAction
    ButtonAction.NotifAuthorizationAction.action -> ButtonAction.NotifAuthorizationAction
    else -> ButtonAction.Other(value)
}
