/*
 * Holds int values as public, non-final statics: eight hand-written literals, then eight copied
 * from the generated R.string class at class initialization.
 */
package app.theme2;

import com.welvelia.android.gen8.sfr.R;

public abstract class StyleIds {

    public static int styleTitle = 2132018477;

    public static int styleSubtitle = 2132018478;

    public static int styleBody = 2132018479;

    public static int styleCaption = 2132018480;

    public static int styleButton = 2132018481;

    public static int styleLabel = 2132018482;

    public static int styleDialog = 2132019248;

    public static int styleToolbar = 2132019249;

    /**
     * From here the values are string resource IDs, not styles. styleF, styleG and styleH are
     * string IDs as well, despite their prefix.
     */
    public static int epgUpdateError = R.string.epg_update_error;
    public static int errorEpgOpen = R.string.error_epg_open;
    public static int errorEpgQuery = R.string.error_epg_query;
    public static int errorEpgUpdate = R.string.error_epg_update;
    public static int saveDatabaseError = R.string.save_database_error;
    public static int styleF = R.string.channel_update_error;
    public static int styleG = R.string.channels_all_label;
    public static int styleH = R.string.channels_favorite_label;
}
