package app.extension

import app.content.LayoutType
import app.content.Structure
import com.dalrera.android.tv.gen8.model.Spot

/**
 * Spot list extensions.
 *
 * Features are organized by spot layout type:
 * - Mosaic detection: Finds single mosaic spot in structure
 * - Rail filtering: Extracts rail-type spots from structure
 */

/**
 * Looks for the mosaic spot of a structure holding a single displayable spot.
 *
 * Filters out ONFY and POSTER spots; if exactly one spot remains, returns the first
 * MOSAIC_UNTITLED spot of the structure.
 *
 * @return Mosaic spot if exactly one spot remains, null otherwise
 */
fun Structure.findSingleMosaicSpot(): Spot? {
    // The size check uses the filtered list, but the lookup runs on all spots. ONFY and POSTER are
    // never MOSAIC_UNTITLED, so a non-null result is that single remaining spot. The result is
    // null if it has another layout, or if zero or several spots remain.
    return spots.filterNot { it.layout == LayoutType.ONFY || it.layout == LayoutType.POSTER }
        .takeIf { it.size == 1 }
        ?.let { spots.firstOrNull { spot -> spot.layout == LayoutType.MOSAIC_UNTITLED } }
}

/**
 * Filters structure to return only rail-compatible spots.
 *
 * Returns all rail-type spots including standard rails (16:9, 2:3, 1:1),
 * editorial variants, and ONFY spots.
 *
 * @return List of rail-compatible spots
 */
fun Structure.filterRailSpots(): List<Spot> =
    spots.filter {
        // Spot order is kept. POSTER and the MOSAIC layouts are excluded.
        it.layout == LayoutType.RAIL_16_9 ||
            it.layout == LayoutType.RAIL_16_9_EDITO ||
            it.layout == LayoutType.RAIL_16_9_UNTITLED ||
            it.layout == LayoutType.RAIL_TALL_16_9 ||
            it.layout == LayoutType.RAIL_2_3 ||
            it.layout == LayoutType.RAIL_TALL_2_3 ||
            it.layout == LayoutType.RAIL_1_1 ||
            it.layout == LayoutType.ONFY
    }
