/*
 * Holds a popup message and its four action callbacks, and renders the popup in one of two layouts
 * chosen by a shared boolean ref. Either layout gets the same plain Modifier, the same popup and
 * the same callbacks in the same order, so only the arrangement differs.
 */
package app.welbevia.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import inapp.messages.InAppMessage
import kotlin.jvm.internal.Ref

internal class PopupContent(
    private val isSideBySide: Ref.BooleanRef,
    private val popup: InAppMessage.Popup,
    private val onButton1Action: () -> Unit,
    private val onButton2Action: () -> Unit,
    private val onLinkAction: () -> Unit,
    private val onButtonCloseAction: () -> Unit
) {
    @Composable
    fun renderPopupContent() {
        // The ref is read on every call, so a change to it takes effect the next time
        // renderPopupContent runs.
        if (isSideBySide.element) {
            showPopupContentSideBySide(
                Modifier,
                popup,
                onButton1Action,
                onButton2Action,
                onLinkAction,
                onButtonCloseAction
            )
        } else {
            showPopupContentVerticallyStacked(
                Modifier,
                popup,
                onButton1Action,
                onButton2Action,
                onLinkAction,
                onButtonCloseAction
            )
        }
    }
}
