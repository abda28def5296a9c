/*
 * Holds text as either a literal string or a resource id with format arguments, and resolves it to
 * a String either inside composition or through a Context.
 */
package app.privacy3

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

sealed class UiText {
    data class StringValue(val value: String) : UiText()
    /**
     * The args fill the resource's format placeholders in the order given.
     */
    class ResourceText(val resId: Int, vararg val args: Any) : UiText()


    @Composable
    fun asString(): String {
        return when (this){
            is StringValue -> this.value
            is ResourceText -> stringResource(id = resId, formatArgs = args)
        }
    }

    fun asString(context: Context): String{
        return when (this){
            is StringValue -> this.value
            is ResourceText -> context.getString(resId, *args)
        }
    }
}
