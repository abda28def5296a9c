/*
 * Holds the renderer, group and track indices chosen for a download, together with the
 * DownloadHelper they belong to.
 */
package app.download2

import androidx.media3.exoplayer.offline.DownloadHelper
import downloads.QualityParameters

internal class DownloadQualityParameters(
    val rendererIndex: Int,
    val groupIndex: Int,
    val trackIndex: Int,
    val downloadHelper: DownloadHelper
) : QualityParameters() {
    /**
     * The helper is left out of the text; only the three indices are printed.
     */
    override fun toString(): String {
        return "MyDownloadQualityParameters(" +
                "rendererIndex=$rendererIndex, " +
                "groupIndex=$groupIndex, " +
                "trackIndex=$trackIndex" +
                ")"
    }
}
