/*
 * Holds resource ids of two kinds in static fields: dimension ids and theme attribute ids.
 */
package app.base;

import com.welvelia.android.gen8.sfr.R;

public abstract class Dimens {

    /**
     * The R.attr fields must be resolved against a theme before use, unlike the R.dimen ones.
     */
    public static int castButtonColor = R.attr.castButtonColor;
    public static int defaultIconColorAttr = R.attr.defaultIconColor;
    public static int guide_toolbar_calendar_drawer_width = R.dimen.guide_toolbar_calendar_drawer_width;
    public static int guide_toolbar_thematic_drawer_width = R.dimen.guide_toolbar_thematic_drawer_width;
    public static int playerSeekBarStyle = R.attr.playerSeekBarStyle;
    public static int seasonDrawerWidth = R.dimen.season_drawer_width;
    public static int seasonPopupStyle = R.attr.seasonPopupStyle;
}
