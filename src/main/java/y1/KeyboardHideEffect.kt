/*
 * Hides the software keyboard, if there is one, when its DisposableEffect is disposed.
 */
package y1

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.SoftwareKeyboardController

class KeyboardHideEffect (private val keyboard: SoftwareKeyboardController?) :
    DisposableEffectResult {
    override fun dispose() {
        keyboard?.hide()
    }
}
