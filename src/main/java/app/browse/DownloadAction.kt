/*
 * Lists the actions offered for a download, each with an icon, a label and an icon padding
 * resource. The padding falls back to the default dimension unless an entry gives one.
 */
package app.browse

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.base.Dimens2
import app.base.Drawables
import app.base.ResourceIds

enum class DownloadAction(
    @DrawableRes val iconResId: Int,
    @StringRes val labelResId: Int,
    @DimenRes val iconPaddingResId: Int = Dimens2.iconPaddingDefault
) {
    PLAY(Drawables.play, ResourceIds.labelPlay),
    PAUSE(Drawables.pause, ResourceIds.labelPause),
    RESUME(Drawables.resume, ResourceIds.labelResume),
    DELETE(Drawables.delete, ResourceIds.labelDelete),
    /**
     * This is the only entry that overrides the default icon padding.
     */
    GOTO_DOWNLOADS_FRAGMENT(Drawables.downloads, ResourceIds.labelGotoDownloads, Dimens2.iconPaddingDownloads);
}
