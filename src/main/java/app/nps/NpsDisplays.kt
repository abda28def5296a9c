package app.nps

/**
 * Both flags default to false; callers override only what differs via copy().
 */
data class NpsDisplays(
    /** The width-to-height ratio of the header background in a dialog. */
    val dialogHeaderBackgroundAspectRatio: Float = 2.8f,
    val buttonAllCaps: Boolean = false,
    val buttonFillWidth: Boolean = false,

)
