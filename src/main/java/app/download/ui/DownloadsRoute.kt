package app.download.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import app.browse.ScreenAction
import app.browse.TopAppBarState
import app.download.DownloadItem
import app.extension.navigateIfNotCurrent
import com.welvelia.android.gen8.sfr.R

/**
 * The downloads screen as a destination of the graph rooted at [from] ("home" or "more"): the
 * screen's selection actions (delete, cancel) and the download settings above its downloads.
 * The empty screen's browse button goes back.
 */
fun NavGraphBuilder.downloadsDestination(
    from: String,
    windowSizeClass: WindowSizeClass,
    onBackClick: () -> Unit,
    onGoToPlayer: (DownloadItem) -> Unit,
    onSettingsClick: () -> Unit,
) {
    // The route embeds from; navigateToDownloads builds the same string.
    composable("downloads_$from") {
        var actions by remember { mutableStateOf(emptyList<ScreenAction>()) }
        Column {
            Row {
                actions.forEach { action ->
                    TextButton(onClick = action.onClick) { Text(stringResource(action.type.titleResId)) }
                }
                TextButton(onClick = onSettingsClick) { Text(stringResource(R.string.download_settings_section_title)) }
            }
            DownloadScreen(
                windowSizeClass = windowSizeClass,
                topAppBarState = TopAppBarState.WithTopAppBar(onBackClick),
                onGoToPlayer = onGoToPlayer,
                onBrowse = onBackClick,
                onDownloadsChanged = { actions = it },
            )
        }
    }
}

fun NavController.navigateToDownloads(from: String) {
    navigateIfNotCurrent("downloads_$from")
}
