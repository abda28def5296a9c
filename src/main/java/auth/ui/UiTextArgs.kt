package auth.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Resolves the format arguments of a [UiText.ResourceText]: an argument that is itself a [UiText]
 * is turned into its string, any other argument is passed as it is.
 */
internal object UiTextArgs {

    fun resolveArgs(args: Array<out Any?>, context: Context): Array<Any?> =
        Array(args.size) { i -> args[i].let { if (it is UiText) it.asString(context) else it } }

    @Composable
    @ReadOnlyComposable
    fun resolveComposableArgs(args: Array<out Any?>): Array<Any> {
        val resolved = arrayOfNulls<Any>(args.size)
        for (i in args.indices) {
            val arg = args[i]
            resolved[i] = if (arg is UiText) arg.asString() else arg ?: "null"
        }
        @Suppress("UNCHECKED_CAST")
        return resolved as Array<Any>
    }
}
