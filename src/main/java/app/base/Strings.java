/*
 * Holds string resource ids in static fields, for getString calls.
 */
package app.base;

import com.welvelia.android.gen8.sfr.R;

public abstract class Strings {

    public static int backIconDescription = R.string.back_icon_description;
    public static int connectButtonLabel = R.string.connect_button_label;
    /**
     * episodesEmpty and episodesTitle share names with fields of Ids, but these are string ids,
     * not view ids.
     */
    public static int episodesEmpty = R.string.episodes_empty;
    public static int episodesTitle = R.string.episodes_title;
    public static int loginButtonLabel = R.string.login_button_label;
    public static int loginEmptyError = R.string.login_empty_error;
    public static int packEpisodesEmpty = R.string.pack_episodes_empty;
    public static int packEpisodesTitle = R.string.pack_episodes_title;
    public static int passwordEmptyError = R.string.password_empty_error;
    public static int topBarIconDescription = R.string.top_bar_icon_description;
    /**
     * An ordinary string id despite its uppercase name.
     */
    public static int VIDEO_QUALITY_TITLE = R.string.video_quality_title;
}
