/*
 * Modifier that routes hardware back-key releases to a callback that decides whether the event is
 * consumed.
 */
package auth.ui

import android.view.KeyEvent
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type

fun Modifier.onBackPressed(onBackPressed: () -> Boolean) = onKeyEvent { event ->
    if (
        event.key.nativeKeyCode == KeyEvent.KEYCODE_BACK &&
        event.type == KeyEventType.KeyUp
    ) {
        // The callback's result is the handled flag; key-downs and all other keys return false and
        // keep propagating.
        onBackPressed()
    } else false
}
