/*
 * Holds layout resource ids in static fields.
 */
package app.base;

public abstract class Layouts {
    public static int broadcastItem = R.layout.broadcast_item;
    public static int seeMore = R.layout.see_more;
    public static int seasonPopupItem = R.layout.season_popup_item;
    /**
     * Points at the track_option_item layout.
     */
    public static int QUALITY_RADIO_ITEM = R.layout.track_option_item;

}
