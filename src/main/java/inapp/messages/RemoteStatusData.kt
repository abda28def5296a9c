package inapp.messages

/**
 * Where an in-app message shows (the "area" the back end gives it).
 */
enum class RemoteStatusData(val value: String) {
    BANNER("banner"),
    POPUP("popup"),
    IN_APP_VOTE("in_app_vote"),
    CUSTOM("custom");

    companion object {
        /** The area of this name; any other is a custom message. */
        fun from(area: String?): RemoteStatusData = values().firstOrNull { it.value.equals(area, ignoreCase = true) } ?: CUSTOM
    }
}

/** What makes a message due: the user reaching a screen. */
enum class TriggerType(val value: String) {
    SCREEN("screen")
}

/** Whether the app may post notifications, as a message's parameter. */
enum class NotificationAuthorizationStatus(val value: String) {
    AUTHORIZED("authorized"),
    DENIED("denied")
}

/** An in-app vote to show, with the screen it shows on. */
data class VoteState(val message: InAppMessage.InAppVote, val screenName: String)

/** The look of a message's button. */
enum class ButtonStyle {
    PRIMARY,
    SECONDARY,
    LINK;

    companion object {
        fun from(style: String?): ButtonStyle? = values().firstOrNull { it.name.equals(style, ignoreCase = true) }
    }
}

/** How a popup lays out its two buttons. */
enum class ButtonAxis {
    HORIZONTAL,
    VERTICAL;

    companion object {
        fun from(axis: String?): ButtonAxis? = values().firstOrNull { it.name.equals(axis, ignoreCase = true) }
    }
}
