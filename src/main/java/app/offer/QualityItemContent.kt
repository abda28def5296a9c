/*
 * Renders the lazy-list row at an index as a version button, marked selected when its quality
 * equals the given selection, with clicks passed to onClick.
 */
package app.offer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.offer.quality.VideoQuality

class QualityItemContent(
    private val qualities: List<VideoQuality>,
    private val selected: VideoQuality,
    private val onClick: (VideoQuality) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val quality = qualities[index]
        VersionButton(quality, quality == selected, onSelectVersion = onClick)
    }
}
