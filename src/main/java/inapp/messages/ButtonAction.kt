/*
 * Closed set of button actions, each exposing an action string. Four fixed singletons use reserved
 * action strings, and Other wraps any other value. The singletons print as empty text, while
 * Other, a data class, prints its wrapped value.
 */
package inapp.messages

sealed class ButtonAction {
    abstract val action: String

    /**
     * Other's action is simply its wrapped value, and equality is by value, so Other("x") equals
     * another Other("x").
     */
    data class Other(val value: String) : ButtonAction() {
        override val action: String
            get() = value
    }

    object WidgetAction : ButtonAction() {
        override val action: String = "_widget"
        override fun toString(): String {
            return ""
        }
    }

    object CloseForeverAction : ButtonAction() {
        override val action: String = "_close_forever"
        override fun toString(): String {
            return ""
        }
    }

    object CloseAction : ButtonAction() {
        override val action: String = "_close"
        override fun toString(): String {
            return ""
        }
    }

    object NotifAuthorizationAction : ButtonAction() {
        override val action: String = "notif_authorization"
        override fun toString(): String {
            return ""
        }
    }
}
