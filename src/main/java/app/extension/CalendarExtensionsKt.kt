/*
 * Tells whether a Calendar falls on a given calendar day by comparing its day-of-month, month and
 * year fields with another Calendar or with the current moment. Time of day is ignored, and each
 * Calendar's fields are read in its own time zone.
 */
package app.extension

import java.util.Calendar

/**
 * Returns true only when all three fields match, so the same date in different years gives false.
 */
fun Calendar.isSameDay(other: Calendar) : Boolean {
    if (other.get(Calendar.DAY_OF_MONTH) == this.get(Calendar.DAY_OF_MONTH) &&
        other.get(Calendar.MONTH) == this.get(Calendar.MONTH) &&
        other.get(Calendar.YEAR) == this.get(Calendar.YEAR)) {
        return true
    }
    return false
}

fun Calendar.isToday() : Boolean {
    // Calendar.getInstance() reads the current moment in the default time zone and locale.
    val cal = Calendar.getInstance()
    if (cal.get(Calendar.DAY_OF_MONTH) == this.get(Calendar.DAY_OF_MONTH) &&
        cal.get(Calendar.MONTH) == this.get(Calendar.MONTH) &&
        cal.get(Calendar.YEAR) == this.get(Calendar.YEAR)) {
        return true
    }
    return false
}

fun Calendar.isTomorrow() : Boolean {
    val cal = Calendar.getInstance()
    // add rolls the month and year over, so on 31 December the target becomes 1 January of the
    // next year.
    cal.add(Calendar.DAY_OF_MONTH, 1)
    if (cal.get(Calendar.DAY_OF_MONTH) == this.get(Calendar.DAY_OF_MONTH) &&
            cal.get(Calendar.MONTH) == this.get(Calendar.MONTH) &&
            cal.get(Calendar.YEAR) == this.get(Calendar.YEAR)) {
        return true
    }
    return false
}

fun Calendar.isYesterday() : Boolean {
    val cal = Calendar.getInstance()
    // Stepping back from 1 March gives the last day of February, so leap years are handled.
    cal.add(Calendar.DAY_OF_MONTH, -1)
    if (cal.get(Calendar.DAY_OF_MONTH) == this.get(Calendar.DAY_OF_MONTH) &&
            cal.get(Calendar.MONTH) == this.get(Calendar.MONTH) &&
            cal.get(Calendar.YEAR) == this.get(Calendar.YEAR)) {
        return true
    }
    return false
}
