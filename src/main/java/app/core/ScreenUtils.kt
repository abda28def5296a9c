package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.util.DisplayMetrics
import app.util3.DisplayUtils

/**
 * Screen measures: the display metrics, the full screen size in pixels and the system navigation
 * bar.
 */
object ScreenUtils {

    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    /**
     * The whole display, system bars included.
     */
    fun getScreenSize(context: Context): Point {
        val metrics = DisplayUtils.getRealDisplayMetrics(context)
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /**
     * The part of the display the app is given (system bars left out).
     */
    fun getVisibleScreenSize(context: Context): Point {
        val metrics = getDisplayMetrics(context)
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun hasNavigationBar(resources: Resources): Boolean {
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }

    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    fun getNavigationBarHeight(resources: Resources): Int {
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
