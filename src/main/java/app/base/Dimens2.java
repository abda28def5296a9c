/*
 * Holds dimension resource ids in static fields, some under two names.
 */
package app.base;

import com.welvelia.android.gen8.sfr.R;

public abstract class Dimens2 {

    public static int elevation = R.dimen.elevation;
    /**
     * ICON_PADDING_DEFAULT and iconPaddingDefault hold the same id.
     */
    public static int ICON_PADDING_DEFAULT = R.dimen.icon_padding_default;
    public static int ICON_PADDING_GOTO_RECORD = R.dimen.icon_padding_goto_record;
    public static int iconPaddingDefault = R.dimen.icon_padding_default;
    public static int iconPaddingDownloads = R.dimen.icon_padding_downloads;
    public static int notificationWidth = R.dimen.notification_width;
    /**
     * o holds the rail_spacer_margin id.
     */
    public static int o = R.dimen.rail_spacer_margin;
    public static int player_gesture_edge_size = R.dimen.player_gesture_edge_size;
    /**
     * q holds the rail_spacer_margin_extra id.
     */
    public static int q = R.dimen.rail_spacer_margin_extra;
    public static int rail_height = R.dimen.rail_height;
    public static int rail_height_extra = R.dimen.rail_height_extra;
    public static int thematicExtraLayoutHeight = R.dimen.thematic_extra_layout_height;
}
