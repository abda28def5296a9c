/*
 * Collects string resource ids as public static ints in two groups. Thirty-two numbered fields
 * hold literal ids, and twenty named fields copy their ids from the generated R.string class when
 * this class initialises. None of the fields is final, so any code can reassign one at runtime.
 * Every reader then sees the latest assignment rather than the initial id. Callers pass these ints
 * wherever a string resource id is expected.
 */
package app.servicescore;

import com.welvelia.android.gen8.sfr.R;

public abstract class StringResources {
    /**
     * These are literal values. Unlike the named fields below, they are not read from R, so they
     * change only when this file is edited.
     */
    public static int resourceId01 = 2132017380;
    public static int resourceId02 = 2132017399;
    public static int resourceId03 = 2132017400;
    public static int resourceId04 = 2132017401;
    public static int resourceId05 = 2132017402;
    public static int resourceId06 = 2132017444;
    public static int resourceId07 = 2132017445;
    public static int resourceId08 = 2132017446;
    public static int resourceId09 = 2132017447;
    public static int resourceId10 = 2132017448;
    public static int resourceId11 = 2132017449;
    public static int resourceId12 = 2132017450;
    public static int resourceId13 = 2132017451;
    public static int resourceId14 = 2132017452;
    public static int resourceId15 = 2132017453;
    public static int resourceId16 = 2132017454;
    public static int resourceId17 = 2132017455;
    public static int resourceId18 = 2132017456;
    public static int resourceId19 = 2132017457;
    public static int resourceId20 = 2132017458;
    public static int resourceId21 = 2132017459;
    public static int resourceId22 = 2132017460;
    public static int resourceId23 = 2132017461;
    public static int resourceId24 = 2132017462;
    public static int resourceId25 = 2132017463;
    public static int resourceId26 = 2132017464;
    public static int resourceId27 = 2132017465;
    public static int resourceId28 = 2132017466;
    public static int resourceId29 = 2132017467;
    public static int resourceId30 = 2132017468;
    public static int resourceId31 = 2132017469;
    public static int resourceId32 = 2132017535;

    /**
     * Each named field copies an R.string constant once, during class initialisation. Later reads
     * return that copy, or whatever a caller has since assigned, rather than reading R again. The
     * mixed naming styles are used as they stand by other code, so renaming a field means updating
     * every reader.
     */
    public static int category_ws = R.string.category_ws;
    public static int eventType = R.string.event_type;
    public static int group_enabled = R.string.group_enabled;
    public static int group_error = R.string.group_error;
    public static int group_stat_type = R.string.group_stat_type;
    public static int INIT_ERROR_EVENT_KEY = R.string.init_error_event_key;
    public static int keyAbiBitness = R.string.key_abi_bitness;
    public static int keyApplicationInstall = R.string.key_application_install;
    public static int keySignature = R.string.key_signature;
    public static int keySupportedAbis = R.string.key_supported_abis;
    public static int pushEventType = R.string.push_event_type;
    public static int pushTokenChanged = R.string.push_token_changed;
    public static int pushTokenCreated = R.string.push_token_created;
    public static int pushTokenEmpty = R.string.push_token_empty;
    public static int pushTokenEventKey = R.string.push_token_event_key;
    public static int realtimeEventType = R.string.realtime_event_type;
    public static int realtimeOverloadKey = R.string.realtime_overload_key;
    public static int realtimeReportErrorKey = R.string.realtime_report_error_key;
    public static int updateAppWsType = R.string.update_app_ws_type;
    public static int useAppWsType = R.string.use_app_ws_type;
}
