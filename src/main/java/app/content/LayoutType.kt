package app.content

/**
 * Layout of a spot (rail, grid or banner) as the catalogue's structure describes it.
 */
enum class LayoutType {
    MOSAIC,
    HIGHLIGHT_BANNER,
    SMALL,
    LIVE,
    TALL,
    EXTRA_TALL,
    EXTRA_SMALL,
    POSTER,
    MOSAIC_UNTITLED,
    CIRCULAR,
    ONFY,
    RAIL_16_9,
    RAIL_16_9_EDITO,
    RAIL_16_9_UNTITLED,
    RAIL_1_1,
    RAIL_2_3,
    RAIL_TALL_16_9,
    RAIL_TALL_2_3,
    RAIL_TRAILER,
    RAIL_APPLICATION_SQUARE_SMALL,
    RAIL_APPLICATION_SQUARE,
    RAIL_APPLICATION,
    RAIL_TOP_PROGRAMS,
    RAIL_THEMATIC,
    UNKNOWN
}
