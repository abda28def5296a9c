/*
 * Reads the full physical-size metrics of the device's default display and falls back to a freshly
 * constructed DisplayMetrics when no display is found.
 */
package app.display

import android.content.Context
import android.util.DisplayMetrics
import android.view.Display
import androidx.core.hardware.display.DisplayManagerCompat
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object DisplayMetricsHelper {
    private val LOG: Logger = LoggerFactory.getLogger(DisplayMetricsHelper::class.java)

    fun getDisplayMetrics(context: Context): DisplayMetrics {
        return metricsOf(DisplayManagerCompat.getInstance(context).getDisplay(Display.DEFAULT_DISPLAY))
    }

    @JvmStatic
    fun metricsOf(display: Display?): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        // A null display returns the untouched DisplayMetrics with its default field values
        // instead of throwing.
        return if (display != null) fillRealMetrics(display, displayMetrics) else displayMetrics
    }

    /**
     * getRealMetrics writes into the passed object, so the same filled instance is returned.
     */
    fun fillRealMetrics(display: Display, displayMetrics: DisplayMetrics): DisplayMetrics {
        display.getRealMetrics(displayMetrics)
        return displayMetrics
    }
}
