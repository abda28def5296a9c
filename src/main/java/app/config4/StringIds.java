/*
 * Collects int values under string-oriented names as public, non-final static fields on an
 * abstract class. The first group is hand-written literals. The second copies each entry from the
 * generated R.string class when this class initializes. No field is final, so none is a
 * compile-time constant and none can serve as a switch case label. Any code can also reassign
 * them, and later reads see the new value.
 */
package app.config4;

import com.welvelia.android.gen8.sfr.R;

public abstract class StringIds {

    /**
     * These literals are written by hand and not linked to any R entry, so rebuilding the resource
     * table leaves them unchanged.
     */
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
     * This second run of literals comes after the first in the source although its values are
     * lower, so source order says nothing about numeric order.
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

    /**
     * stringBack, stringNext and stringRefresh in this run have R-backed twins string_back,
     * string_next and string_refresh further down. The two sets are assigned independently, so
     * nothing makes them hold equal values.
     */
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

    /**
     * From here each value is read from R.string at class initialization, so it follows the
     * resource table the app is built with. The names mix upper snake, camel and snake case, so
     * they do not show where a value comes from.
     */
    public static int ACCOUNT_NOT_HANDLED_ERROR = R.string.account_not_handled_error;
    public static int AUTHENTICATION_FAILED = R.string.authentication_failed;
    public static int cgvIntro = R.string.cgv_intro;
    public static int cgvLinkText = R.string.cgv_link_text;
    public static int F5_ERROR = R.string.f5_error;
    public static int IS_LINE_DATA_INCOMPATIBLE2 = R.string.is_line_data_incompatible2;
    public static int IS_LINE_DATA_INVALID = R.string.is_line_data_invalid;
    public static int IS_LINE_NOT_SUPPORTED = R.string.is_line_not_supported;
    public static int killAppWarning = R.string.kill_app_warning;
    public static int landLineLabel = R.string.land_line_label;
    public static int linkDescription = R.string.link_description;
    public static int linkIcon = R.string.link_icon;
    public static int linkMessage = R.string.link_message;
    public static int linkSubtitle = R.string.link_subtitle;
    public static int linkText = R.string.link_text;
    public static int linkTitle = R.string.link_title;
    public static int linkUrl = R.string.link_url;
    public static int mobileLineLabel = R.string.mobile_line_label;
    public static int ncLandLineLabel = R.string.nc_land_line_label;
    public static int NETWORK_ERROR = R.string.network_error;
    public static int nextTvLineLabel = R.string.next_tv_line_label;
    public static int omtLineLabel = R.string.omt_line_label;
    public static int OTHER_ERROR = R.string.other_error;
    public static int ottLineLabel = R.string.ott_line_label;
    public static int PASSWORD_LOCKED = R.string.password_locked;
    public static int PASSWORD_WRONG = R.string.password_wrong;
    public static int privacy_consents_header = R.string.privacy_consents_header;
    public static int privacyAcceptAll = R.string.privacy_accept_all;
    public static int privacyConsentsMessage = R.string.privacy_consents_message;
    public static int privacyRejectAll = R.string.privacy_reject_all;
    public static int PROVIDED_CREDENTIAL_FAILED = R.string.provided_credential_failed;
    public static int purchaseIntro = R.string.purchase_intro;
    public static int purchaseOutro = R.string.purchase_outro;
    public static int rentIntro = R.string.rent_intro;
    public static int rentOutro = R.string.rent_outro;
    public static int string_back = R.string.string_back;
    public static int string_next = R.string.string_next;
    public static int string_refresh = R.string.string_refresh;
    public static int stringMissingConsentChoice = R.string.string_missing_consent_choice;
}
