package systembars

import android.app.Activity
import android.view.View
import android.view.Window
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * The system bars of the window a composable is shown in: dark icons on a light background, or
 * light icons on a dark one.
 */
class SystemBarsController(private val window: Window?, private val view: View) {

    fun setDarkIcons(darkIcons: Boolean) {
        val window = window ?: return
        WindowCompat.getInsetsController(window, view).apply {
            isAppearanceLightStatusBars = darkIcons
            isAppearanceLightNavigationBars = darkIcons
        }
    }
}

/** The controller of the system bars of the current window (none outside an activity). */
@Composable
fun rememberSystemBarsController(): SystemBarsController {
    val view = LocalView.current
    val window = (view.context as? Activity)?.window
    return remember(view, window) { SystemBarsController(window, view) }
}
