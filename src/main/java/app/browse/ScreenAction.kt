/*
 * Models an on-screen action. Its type sets the title and icon resources, and its onClick lambda
 * runs the action.
 */
package app.browse

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.base.Drawables
import app.base.ResourceIds

class ScreenAction(
    val type: ScreenActionType,
    val onClick: () -> Unit,
) {
    // Equality and hash only consider the action type, not the click handler.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ScreenAction
        if (type != other.type) return false
        return true
    }

    override fun hashCode(): Int {
        // Hash follows equals, so actions of the same type hash alike and a set keeps only one
        // action per type.
        return type.hashCode()
    }

    /**
     * Prints the lambda's default object text, which tells handlers apart even though equals
     * ignores them.
     */
    override fun toString(): String {
        return "ScreenAction(type=$type, onClick=$onClick)"
    }

    /**
     * Each constant carries the string and drawable resources used to show that action.
     */
    enum class ScreenActionType(@StringRes val titleResId: Int, @DrawableRes val iconResId: Int) {
        DELETE(titleResId = ResourceIds.screen_action_delete, iconResId = Drawables.ic_delete),
        CANCEL(titleResId = ResourceIds.screen_action_cancel, iconResId = Drawables.ic_cancel),
    }
}
