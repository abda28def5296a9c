/*
 * Holds color resource ids in static fields; several names point at the same resource, so a change
 * must cover each alias.
 */
package app.base;

import com.welvelia.android.gen8.sfr.R;

public abstract class ColorResources {

    public static int accentColor = R.color.accent_color;
    public static int alternateRowBackground = R.color.alternate_row_background;
    public static int castOverlayColor = R.color.cast_overlay_color;
    /**
     * e holds the same id as notification_success.
     */
    public static int e = R.color.notification_success;
    /**
     * ERROR and error hold the same id.
     */
    public static int ERROR = R.color.error;
    public static int error = R.color.error;
    public static int evenRowBackground = R.color.even_row_background;
    public static int FACEBOOK_BACKGROUND_COLOR = R.color.facebook_background_color;
    /**
     * g holds the same id as notification_error.
     */
    public static int g = R.color.notification_error;
    public static int icon_inactive = R.color.icon_inactive;
    public static int notification_color = R.color.notification_color;
    public static int notification_error = R.color.notification_error;
    public static int notification_info = R.color.notification_info;
    public static int notification_success = R.color.notification_success;
    public static int notification_warning = R.color.notification_warning;
    /**
     * notificationColor repeats notification_color, and ROW_ALTERNATE below repeats
     * alternateRowBackground.
     */
    public static int notificationColor = R.color.notification_color;
    public static int progress_tint = R.color.progress_tint;
    public static int ROW_ALTERNATE = R.color.alternate_row_background;
    public static int success = R.color.success;
    public static int toolbar_icon_unselected = R.color.toolbar_icon_unselected;
}
