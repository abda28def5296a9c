package app.core

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.ui.unit.Dp
import app.theme3.Spacing

/**
 * Utility to get window size class for responsive layout decisions.
 *
 * Returns integer constants.
 */
object WindowSizes {
    /**
     * These values are a separate scale from the 1 or 2 returned by toSizeClass. A 2 here means
     * compact, while a 2 there means at or above the tablet breakpoint.
     */
    private const val COMPACT = 2  // Small screens: < 600.dp
    private const val MEDIUM = 3   // Medium screens: 600.dp - 840.dp
    private const val EXPANDED = 4 // Large screens: >= 840.dp

    /**
     * Convert Dp to a size class using the Spacing tablet breakpoint:
     * 1 below the breakpoint, 2 otherwise.
     */
    fun dpToSizeClass(width: Dp): Int = when {
        // A width exactly equal to the breakpoint maps to 2.
        width < Spacing.tabletMinWidth -> 1
        else -> 2
    }

    /**
     * Get current width level.
     *
     * Returns:
     * - 2 (COMPACT) : Small screens (< 600.dp width)
     * - 3 (MEDIUM)  : Medium screens (600.dp - 840.dp width)
     * - 4 (EXPANDED): Large screens (>= 840.dp width)
     *
     * @param windowSizeClass Window size class
     * @return Width level constant (COMPACT, MEDIUM, or EXPANDED)
     */
    fun getWidthLevel(windowSizeClass: WindowSizeClass): Int {
        // Any width class other than Compact or Medium maps to EXPANDED.
        return when (windowSizeClass.widthSizeClass) {
            WindowWidthSizeClass.Compact -> COMPACT
            WindowWidthSizeClass.Medium -> MEDIUM
            else -> EXPANDED // WindowWidthSizeClass.Expanded
        }
    }

    /**
     * Get width level from WindowSizeClass object.
     *
     * @param windowSizeClass Window size class
     * @return Width level constant (COMPACT=2, MEDIUM=3, EXPANDED=4)
     */
    fun getWidthLevelFromClass(windowSizeClass: WindowSizeClass): Int {
        // This gives the same mapping as getWidthLevel, so the two must change together.
        return when (windowSizeClass.widthSizeClass) {
            WindowWidthSizeClass.Compact -> COMPACT
            WindowWidthSizeClass.Medium -> MEDIUM
            else -> EXPANDED // WindowWidthSizeClass.Expanded
        }
    }

    /**
     * Convert Dp extension using the Spacing tablet breakpoint.
     *
     * Usage:
     * ```
     * val sizeClass = maxWidth.toSizeClass()
     * when (sizeClass) {
     *     1 -> Phone()
     *     2 -> Tablet()
     * }
     * ```
     */
    fun Dp.toSizeClass(): Int = dpToSizeClass(this)
}
