package app.offers.picker

/**
 * Told the margin picked in [MarginStepPickerDialog], in minutes: before the start of a recording
 * or after its end.
 */
interface TimePickerListener {
    fun onStartMarginPicked(offsetMinutes: Int)

    fun onEndMarginPicked(offsetMinutes: Int)
}
