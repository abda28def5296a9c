package app.download.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.browse.DownloadAction
import app.download.DownloadItem
import app.download.DownloadStatus
import com.dalrera.android.tv.gen8.model.Store

/**
 * One download of the downloads grid: its title, its store, its progress while it downloads and
 * the actions its state allows. While the screen selects downloads ([isLoading]), a check box
 * replaces the actions and reports the selection through [onToggle].
 */
@Composable
fun DownloadView(
    item: DownloadItem,
    store: Store?,
    onAction: (DownloadAction) -> Unit,
    isLoading: Boolean,
    isSelected: Boolean,
    onToggle: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isLoading && item.downloadStatus == DownloadStatus.DOWNLOADED) {
                onAction(DownloadAction.PLAY)
            }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = item.mediaStream?.mediaContent?.title ?: "")
            store?.let { Text(text = it.name) }
            if (item.downloadStatus == DownloadStatus.DOWNLOADING || item.downloadStatus == DownloadStatus.QUEUED) {
                LinearProgressIndicator(
                    progress = { item.progress / 100f },
                    modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                )
            }
        }
        if (isLoading) {
            Checkbox(checked = isSelected, onCheckedChange = onToggle)
        } else {
            downloadActions(item.downloadStatus).forEach { action ->
                TextButton(onClick = { onAction(action) }) {
                    Text(text = stringResource(action.labelResId))
                }
            }
        }
    }
}

/** The actions a download in [status] offers: play once downloaded, pause or resume otherwise. */
private fun downloadActions(status: DownloadStatus): List<DownloadAction> = when (status) {
    DownloadStatus.DOWNLOADED -> listOf(DownloadAction.PLAY, DownloadAction.DELETE)
    DownloadStatus.DOWNLOADING, DownloadStatus.QUEUED -> listOf(DownloadAction.PAUSE, DownloadAction.DELETE)
    else -> listOf(DownloadAction.RESUME, DownloadAction.DELETE)
}
