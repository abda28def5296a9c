/*
 * Named ad break span whose end time can be changed after creation.
 */
package app.player4

data class AdBreak(
        val name : String,
        val type : AdBreakType,
        val description: String,
        val startTimeMs : Long,
        var endTimeMs : Long
)
