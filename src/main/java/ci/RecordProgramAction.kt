/*
 * Lists the actions offered for a recorded program, each tying together an icon, a label and an
 * icon padding given as Android resource IDs.
 */
package ci

import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.base.Dimens2
import app.base.Drawables
import app.base.ResourceIds

/**
 * The resource annotations let lint flag a value of the wrong resource type passed to any of these
 * parameters.
 */
enum class RecordProgramAction(
    @DrawableRes val iconResId: Int,
    @StringRes val labelResId: Int,
    @DimenRes val iconPaddingResId: Int = Dimens2.ICON_PADDING_DEFAULT,
) {
    WATCH(
        iconResId = Drawables.ICON_WATCH,
        labelResId = ResourceIds.LABEL_WATCH,
    ),
    UPDATE(
        iconResId = Drawables.ICON_UPDATE,
        labelResId = ResourceIds.LABEL_UPDATE,
    ),
    DELETE(
        iconResId = Drawables.ICON_DELETE,
        labelResId = ResourceIds.LABEL_DELETE,
    ),
    STOP(
        iconResId = Drawables.ICON_STOP,
        labelResId = ResourceIds.LABEL_STOP,
    ),
    KEEP(
        iconResId = Drawables.ICON_KEEP,
        labelResId = ResourceIds.LABEL_KEEP,
    ),
    /**
     * The only entry that sets its own icon padding dimension.
     */
    GOTO_RECORD_FRAGMENT(
        iconResId = Drawables.ICON_GOTO_RECORD,
        labelResId = ResourceIds.LABEL_GOTO_RECORD,
        iconPaddingResId = Dimens2.ICON_PADDING_GOTO_RECORD,
    )
}
