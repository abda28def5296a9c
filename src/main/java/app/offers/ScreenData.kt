package app.offers

/**
 * What the choice of a content's version shows: one entry per group of offers.
 */
data class ScreenData(
    val list: List<SelectableContentViewData>
)
