/*
 * Dividing by 86,400,000 milliseconds and dropping the remainder maps every instant within one day
 * to the same Day.
 */
package app.core;

import date.Day;

public final class DayClock {
    public static final DayClock INSTANCE = new DayClock();

    private DayClock() {
    }

    // Days elapsed since the epoch
    public static Day currentDay() {
        return new Day(System.currentTimeMillis() / 86400000L);
    }
}
