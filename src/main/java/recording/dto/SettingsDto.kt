/*
 * Holds the recording settings: how many days recordings are kept, and the maximum and default
 * begin and end margins in minutes. Gson fills each field from the JSON name given in its
 * annotation, and defaults() supplies fixed values.
 */
package recording.dto

import com.google.gson.annotations.SerializedName

data class SettingsDto(@SerializedName("recordingsKeepDays")       val recordingsKeepDays: Int,
                       @SerializedName("maxBeginMarginMinutes")    val maxBeginMarginMinutes: Int,
                       @SerializedName("maxEndMarginMinutes")      val maxEndMarginMinutes: Int,
                       @SerializedName("defaultBeginMarginMinutes") val defaultBeginMarginMinutes: Int,
                       @SerializedName("defaultEndMarginMinutes")  val defaultEndMarginMinutes: Int) {

    companion object SettingsDefaults {
        /**
         * Returns the fallback values: 30 keep days, begin margin up to 5 minutes with default 5,
         * end margin up to 30 with default 15.
         */
        fun defaults(): SettingsDto {
            return SettingsDto(
                    recordingsKeepDays = 30,
                    maxBeginMarginMinutes = 5,
                    maxEndMarginMinutes = 30,
                    defaultBeginMarginMinutes = 5,
                    defaultEndMarginMinutes = 15
            )
        }
    }
}
