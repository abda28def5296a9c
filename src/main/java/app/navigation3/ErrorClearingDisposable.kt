/*
 * When disposed, removes the error message and error code stored in a back stack entry's saved
 * state handle.
 */
package app.navigation3

import androidx.compose.runtime.DisposableEffectResult
import androidx.navigation.NavBackStackEntry

class ErrorClearingDisposable(
    private val entry: NavBackStackEntry
) : DisposableEffectResult {
    override fun dispose() {
        entry.savedStateHandle.remove<String>("errorMessage")
        entry.savedStateHandle.remove<String>("errorCode")
    }
}
