/*
 * Gathers the NPS drawable ids as static fields, including a header background and its fallback;
 * the abstract class only namespaces them.
 */
package app.nps;

import com.welvelia.android.gen8.sfr.R;

public abstract class NpsImages {

    public static int headerBackground = R.drawable.nps_header_background;
    public static int headerBackgroundFallback = R.drawable.nps_header_background_fallback;
    public static int ic_feedback = R.drawable.nps_ic_feedback;
    public static int primaryLogo = R.drawable.nps_primary_logo;
    public static int share = R.drawable.nps_share;
}
