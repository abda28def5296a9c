/*
 * Gathers string resource ids as static ints in an abstract class that only namespaces them, so
 * callers reach them without importing R.
 */
package app.gen8.resources;

import com.welvelia.android.gen8.sfr.R;

public abstract class StringRes {

    /**
     * Each field copies its id from the generated R class when this class is initialised, so it
     * matches the resource built into the app.
     */
    public static int app_name = R.string.app_name;
    public static int asc_id_cache_key = R.string.asc_id_cache_key;
    public static int help_cast = R.string.help_cast;
    public static int help_epg = R.string.help_epg;
    public static int help_header_cast = R.string.help_header_cast;
    public static int help_header_report = R.string.help_header_report;
    public static int help_header_tv = R.string.help_header_tv;
    public static int help_report_bug = R.string.help_report_bug;
    public static int help_report_idea = R.string.help_report_idea;
    public static int help_service_list = R.string.help_service_list;
    public static int reminder_channel_description = R.string.reminder_channel_description;
    public static int reminder_channel_name = R.string.reminder_channel_name;
    public static int user_agent_format = R.string.user_agent_format;
}
