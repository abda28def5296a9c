/*
 * Holds layout resource ids in static fields for callers to inflate.
 */
package app.base;

public abstract class LayoutIds {
    public static int remoteNumericPad = R.layout.remote_numeric_pad;
    public static int storeLogoItem = R.layout.store_logo_item;
    public static int mediaProgressLayer = R.layout.media_progress_layer;

}
