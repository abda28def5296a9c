package app.core.text

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/**
 * A text shown by the cast and radio screens, kept as a string resource and its arguments until it
 * is displayed. An argument that is itself a CastStatusText is resolved first.
 */
sealed class CastStatusText {

    class CastStatusTextBuilder(@StringRes val resId: Int, vararg val args: Any?) : CastStatusText()

    @Composable
    fun getText(): String = when (this) {
        is CastStatusTextBuilder -> {
            val resolved = args.map { if (it is CastStatusText) it.getText() else it.toString() }
            stringResource(resId, *resolved.toTypedArray())
        }
    }
}
