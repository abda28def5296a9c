/*
 * Reads boolean resource flags, resolves theme color attributes and formats colors as hex strings.
 */
package app.display

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object ResourceHelper {
    private val LOG: Logger = LoggerFactory.getLogger(ResourceHelper::class.java)

    @JvmStatic
    fun isTablet(context: Context): Boolean {
        return context.resources.getBoolean(BoolResources.tablet)
    }

    @JvmStatic
    fun isLandscapeEnabled(context: Context): Boolean {
        return context.resources.getBoolean(BoolResources.landscapeEnabled)
    }

    /**
     * Devices whose picture-in-picture is blocked by the pip_blocked resource.
     */
    @JvmStatic
    fun isPipBlocked(context: Context): Boolean {
        return context.resources.getBoolean(BoolResources.pipBlocked)
    }

    fun getThemeColorStateList(context: Context, attr: Int): ColorStateList? {
        val attributes: TypedArray = context.obtainStyledAttributes(null, intArrayOf(attr))
        // Only one attribute was requested, so it sits at index 0. recycle runs in finally, which
        // releases the TypedArray even if the read throws. The result is null when the theme does
        // not define the attribute.
        return try {
            attributes.getColorStateList(0)
        } finally {
            attributes.recycle()
        }
    }

    fun toHexColor(color: Int): String {
        // Masking with 16777215 keeps the low 24 bits and drops the alpha byte, so 0xFF336699
        // becomes #336699; %06X pads smaller values with leading zeros.
        return java.lang.String.format("#%06X", Integer.valueOf(color and 16777215))
    }
}
