/*
 * Holds plural resource ids; callers pass them with a count to getQuantityString, which picks the
 * form for that count.
 */
package app.base;

import com.welvelia.android.gen8.sfr.R;

public abstract class LinePlurals {

    public static int availability_days_left_with_name = R.plurals.availability_days_left_with_name;
    public static int availability_hours_left_with_name = R.plurals.availability_hours_left_with_name;
    public static int available = R.plurals.available;
    public static int connectedDevicesCount = R.plurals.connected_devices_count;
    public static int daysLeft = R.plurals.days_left;
    public static int hoursLeft = R.plurals.hours_left;
    public static int inOption = R.plurals.in_option;
    public static int lineTerminatedPurchases = R.plurals.line_terminated_purchases;
    public static int minutesLeft = R.plurals.minutes_left;
    public static int remainingGlobal = R.plurals.remaining_global;
    public static int remainingPerClient = R.plurals.remaining_per_client;
}
