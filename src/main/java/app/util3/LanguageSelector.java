/*
 * Chooses among language codes and among "WxH" size strings based on the device. The language
 * methods layer defaults onto selectFromList: selectLanguageOrDefault supplies "default" as the
 * fallback, and selectLanguage supplies the current locale's language. selectBestSize reads the
 * real screen size from DisplayUtils and compares each choice to it independent of orientation.
 */
package app.util3;

import android.content.Context;
import android.util.DisplayMetrics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.Locale;

public abstract class LanguageSelector {
    private static final Logger log = LoggerFactory.getLogger(LanguageSelector.class);

    public static String selectLanguageOrDefault(List<String> langs) {
        return selectLanguage(langs, "default");
    }

    public static String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        // The language code is lowercased using the default locale itself, so it matches lowercase
        // entries such as "en".
        return locale.getLanguage().toLowerCase(locale);
    }

    public static String selectLanguage(List<String> langs, String defaultLang) {
        return selectFromList(langs, defaultLang, getCurrentLanguage());
    }

    public static String selectFromList(List<String> langs, String defaultLang, String currentLang) {
        // The current language wins over the fallback; a null list, or a list holding neither,
        // gives null.
        if (langs != null) {
            if (langs.contains(currentLang)) {
                return currentLang;
            }
            if (langs.contains(defaultLang)) {
                return defaultLang;
            }
        }
        return null;
    }

    // Picks the "WxH" entry closest to the screen size, whatever the orientation.
    public static String selectBestSize(Context ctx, List<String> choices) {
        // Stays "" when choices is null or no entry parses as two integers split on a lowercase
        // "x".
        String retVal = "";
        DisplayMetrics metrics = DisplayUtils.getRealDisplayMetrics(ctx);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Puts the longer screen side in width so landscape and portrait screens compare alike.
        if (width < height) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        if (choices != null) {
            double minDist = Double.MAX_VALUE;
            for (String cfg : choices) {
                try {
                    String[] parts = cfg.split("x");
                    if (parts.length == 2) {
                        int cfgW = Integer.parseInt(parts[0]);
                        int cfgH = Integer.parseInt(parts[1]);
                        int diffX;
                        int diffY;
                        // A portrait-shaped entry is compared with its sides swapped. Example: on
                        // a 1080x2400 screen (width 2400, height 1080), "1080x1920" gives diffX 0
                        // and diffY -480, distance 230400, while "2400x1080" gives distance 0 and
                        // is chosen.
                        if (cfgW < cfgH) {
                            diffX = cfgW - height;
                            diffX *= diffX;
                            diffY = cfgH - width;
                        } else {
                            diffX = cfgW - width;
                            diffX *= diffX;
                            diffY = cfgH - height;
                        }
                        double dist = (double) (diffX + (diffY * diffY));
                        // Using <= means that on a tie the later entry in the list wins.
                        if (dist <= minDist) {
                            minDist = dist;
                            retVal = cfg;
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
        return retVal;
    }
}
