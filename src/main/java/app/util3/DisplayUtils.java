/*
 * Reads the physical size metrics of the default display. getRealDisplayMetrics looks up the
 * default display through DisplayManagerCompat and hands it to readDisplayMetrics, which allocates
 * a fresh DisplayMetrics and lets fillRealMetrics fill it in place through Display.getRealMetrics.
 */
package app.util3;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.core.hardware.display.DisplayManagerCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DisplayUtils {

    private static final Logger log = LoggerFactory.getLogger(DisplayUtils.class);

    protected static DisplayMetrics fillRealMetrics(Display display, DisplayMetrics dst) {
        display.getRealMetrics(dst);
        return dst;
    }

    public static DisplayMetrics getRealDisplayMetrics(Context ctx) {
        return readDisplayMetrics(DisplayManagerCompat.getInstance(ctx).getDisplay(Display.DEFAULT_DISPLAY));
    }

    protected static DisplayMetrics readDisplayMetrics(Display display) {
        DisplayMetrics dstMetrics = new DisplayMetrics();
        // When no default display is found, the unfilled DisplayMetrics is returned, so callers
        // always get an object and never null.
        if (display != null) {
            return fillRealMetrics(display, dstMetrics);
        }
        return dstMetrics;
    }
}
