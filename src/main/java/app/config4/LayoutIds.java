/*
 * Holds two hand-written int values and one view ID copied from the generated R.id class.
 */
package app.config4;

import com.welvelia.android.gen8.sfr.R;

public abstract class LayoutIds {

    public static int layoutMain = 2131428480;

    public static int layoutDetail = 2131428517;

    public static int privacyDialog = R.id.privacy_dialog;
}
