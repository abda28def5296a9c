/*
 * Holds the font resource ids of the app's regular, bold and light faces as static ints.
 */
package resources;

import com.welvelia.android.gen8.sfr.R;

public abstract class AppFonts {

    public static int regular = R.font.app_font_regular;
    public static int bold = R.font.app_font_bold;
    public static int light = R.font.app_font_light;
}
