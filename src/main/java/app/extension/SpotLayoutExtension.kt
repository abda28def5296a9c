package app.extension

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import app.content.LayoutType
import app.content.LayoutType.*
import app.theme3.Gen8ThemeAccess
import app.theme3.getDefaultDimens
import app.theme3.getLargeDimens

object SpotLayoutExtension {

    private val logger = org.slf4j.LoggerFactory.getLogger("SpotLayoutExtension")

    /**
     * Adjusts item height based on layout type aspect ratio.
     *
     * Logic:
     * - 16:9 layouts → height = width * 9/16
     * - 2:3 layouts → height = width * 3/2
     * - other layouts → unchanged
     */
    fun LayoutType.computeShowMoreHeight(height: Dp): Dp {
        return when (this) {
            // The value passed in is scaled: 160dp gives 90dp for 16:9, and 100dp gives 150dp for
            // 2:3.
            RAIL_16_9, RAIL_16_9_EDITO, RAIL_TALL_16_9, RAIL_16_9_UNTITLED -> height * 9 / 16
            RAIL_2_3, RAIL_TALL_2_3 -> height * 3 / 2
            else -> height
        }
    }

    /**
     * Gets vertical arrangement spacing for grid rows based on layout type.
     *
     * RAIL_16_9 and RAIL_TALL_16_9 use the large spacing, the other layouts the default one.
     */
    @Composable
    fun LayoutType.getGridVerticalArrangement(): Dp {
        val dimens = Gen8ThemeAccess.dimens
        return when (this) {
            // Only these two get the large spacing. EDITO, UNTITLED and the 2:3 rails use the
            // default.
            RAIL_16_9, RAIL_TALL_16_9 -> getLargeDimens().itemSpacing
            else -> getDefaultDimens().itemSpacing
        }
    }

    /**
     * Gets grid column count for responsive layout based on screen size class and display type.
     *
     * Different display types have different column layouts per screen size:
     * - Compact (phones): Varies based on aspect ratio (1, 2, or 4 columns)
     * - Medium (tablets): Varies based on aspect ratio (1, 2, 3, or 6 columns)
     * - Expanded (larger screens): Varies based on aspect ratio (1, 2, 4, or 8 columns)
     *
     * Unhandled combinations default to 1 column.
     */
    fun LayoutType.gridColumnCount(windowSizeClass: WindowSizeClass): Int {
        // Every width class other than Compact and Medium takes the Expanded branch.
        return when (windowSizeClass.widthSizeClass) {
            WindowWidthSizeClass.Compact -> when (this) {
                // In Compact, RAIL_TALL_16_9 and ONFY fall to 1 column, while Medium and Expanded
                // give them 2.
                RAIL_16_9, RAIL_16_9_EDITO, RAIL_16_9_UNTITLED,
                RAIL_2_3, RAIL_TALL_2_3
                -> 2
                RAIL_1_1 -> 4
                else -> 1
            }

            WindowWidthSizeClass.Medium -> when (this) {
                RAIL_16_9, RAIL_16_9_EDITO, RAIL_16_9_UNTITLED,
                RAIL_2_3, RAIL_TALL_2_3
                -> 3
                RAIL_TALL_16_9, ONFY
                -> 2
                RAIL_1_1 -> 6
                else -> 1
            }

            else -> when (this) { // Expanded
                RAIL_16_9, RAIL_16_9_EDITO, RAIL_16_9_UNTITLED,
                RAIL_2_3, RAIL_TALL_2_3
                -> 4
                RAIL_TALL_16_9, ONFY
                -> 2
                RAIL_1_1 -> 8
                else -> 1
            }
        }
    }

    /**
     * Gets grid row count for responsive layout based on screen size class and display type.
     *
     * Different display types have different row counts per screen size:
     * - Compact (phones): Varies based on aspect ratio (1, 2, 3, or 4 rows)
     * - Medium (tablets): Varies based on aspect ratio (1, 2, 3, 4, 5, or 6 rows)
     * - Expanded (larger screens): Varies based on aspect ratio (2, 4, 5, 6, or 8 rows)
     *
     * Unhandled combinations default to 0 rows.
     */
    fun LayoutType.gridRowCount(windowSizeClass: WindowSizeClass): Int {
        // Unlisted layouts get 0 rows here, not the 1 used for columns, so they get no grid rows
        // at all.
        return when (windowSizeClass.widthSizeClass) {
            WindowWidthSizeClass.Compact -> when (this) {
                // For example, a Compact RAIL_16_9 grid is 2 columns by 2 rows, which makes 4
                // tiles.
                RAIL_16_9, RAIL_16_9_EDITO, RAIL_TALL_2_3 -> 2
                RAIL_TALL_16_9, ONFY -> 1
                RAIL_16_9_UNTITLED, RAIL_2_3 -> 3
                RAIL_1_1 -> 4
                else -> 0
            }

            WindowWidthSizeClass.Medium -> when (this) {
                RAIL_16_9, RAIL_16_9_EDITO, RAIL_TALL_2_3 -> 3
                RAIL_TALL_16_9 -> 2
                RAIL_16_9_UNTITLED -> 5
                RAIL_2_3 -> 4
                RAIL_1_1 -> 6
                // ONFY keeps a single row in Medium but gets 2 in Expanded.
                ONFY -> 1
                else -> 0
            }

            else -> when (this) {
                RAIL_16_9, RAIL_16_9_EDITO, RAIL_TALL_2_3 -> 4
                RAIL_TALL_16_9, ONFY -> 2
                RAIL_16_9_UNTITLED -> 6
                RAIL_2_3 -> 5
                RAIL_1_1 -> 8
                else -> 0
            }
        }
    }
}
