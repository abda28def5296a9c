package app.dashboard

import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import app.theme3.Gen8Theme
import line.banner.SelectedLineBanner

/**
 * The top of [RecordUpdateDialog]: the selected line's banner, in the app's theme.
 */
@Composable
fun RecordUpdateDialogContent() {
    Gen8Theme {
        Surface {
            SelectedLineBanner()
        }
    }
}
