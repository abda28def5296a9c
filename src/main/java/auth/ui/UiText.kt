/*
 * Text that is either a literal string or a string resource with optional format arguments,
 * resolved to a String through a Context or inside composition.
 */
package auth.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.res.stringResource

sealed class UiText {
    data class StringValue(val value: String) : UiText()
    class ResourceText(val resId: Int, vararg val args: Any?) : UiText()
    companion object
    fun asString(context: Context): String {
        return when (this) {
            is StringValue -> value
            is ResourceText -> if (args.isEmpty()) {
                context.getString(resId)
            } else {
                // Arguments are resolved before formatting; an empty array uses the plain lookup.
                context.getString(resId, *UiTextArgs.resolveArgs(args, context))
            }
        }
    }

    /**
     * Composition-time variant that reads resources through stringResource instead of a passed
     * Context.
     */
    @Composable
    @ReadOnlyComposable
    fun asString(): String = when (this) {
        is StringValue -> value
        is ResourceText -> if (args.isEmpty()) {
            stringResource(resId)
        } else {
            stringResource(resId, *UiTextArgs.resolveComposableArgs(args))
        }
    }

}
