package app.config4;

/**
 * These fields are static but not final, so they are not compile-time constants. Each use reads
 * the current value, and they cannot be switch case labels.
 */
public abstract class StringIds {

    public static int stringLabel = 2132018902;

    public static int stringHint = 2132018903;

    public static int stringDescription = 2132018904;

    public static int stringConfirm = 2132018905;

    public static int stringWarning = 2132018906;

    public static int stringInfo = 2132018907;

    public static int stringDone = 2132018908;

    public static int stringSkip = 2132018909;

    public static int stringContinue = 2132018910;

    public static int stringSubmit = 2132018911;

    /**
     * Declaration order does not follow numeric order: stringTitle through stringClose hold lower
     * values than the fields declared above.
     */
    public static int stringTitle = 2132017626;

    public static int stringSubtitle = 2132017627;

    public static int stringCancel = 2132017628;

    public static int stringOk = 2132017629;

    public static int stringError = 2132017630;

    public static int stringRetry = 2132017631;

    public static int stringLoading = 2132017632;

    public static int stringEmpty = 2132017633;

    public static int stringSave = 2132017634;

    public static int stringDelete = 2132017635;

    public static int stringEdit = 2132017636;

    public static int stringShare = 2132017637;

    public static int stringClose = 2132017638;

    public static int stringNext = 2132018887;

    public static int stringBack = 2132018888;

    public static int stringSearch = 2132018889;

    public static int stringFilter = 2132018890;

    public static int stringSort = 2132018891;

    public static int stringRefresh = 2132018892;

    public static int stringHelp = 2132018893;

    public static int stringSettings = 2132018895;

    public static int stringAbout = 2132018896;

    public static int stringLogin = 2132018897;

    public static int stringLogout = 2132018898;

    public static int stringProfile = 2132018900;

    public static int stringHome = 2132018901;

}
