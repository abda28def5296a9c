/*
 * Holds display-ready storage labels plus used-space and app-space shares as fractions.
 */
package app.ralreza

data class AppRalreZa(
    val usedSpaceLabel: String,
    val usedSpacePercent: Double,
    val appSpaceLabel: String,
    val appSpacePercent: Double,
    val availableSpaceLabel: String
)
