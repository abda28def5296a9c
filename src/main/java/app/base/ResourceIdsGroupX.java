/*
 * Holds two literal ints and the resource id, not the value, of an integer resource.
 */
package app.base;

import com.welvelia.android.gen8.sfr.R;

public abstract class ResourceIdsGroupX {

    public static int a = 2131492912;
    public static int b = 2131492982;

    public static int bitmapScaleFactor = R.integer.bitmap_scale_factor;
}
