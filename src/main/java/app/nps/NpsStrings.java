/*
 * Gathers string resource ids in one abstract holder. They cover the NPS prompt and store review,
 * and, going by their resource names, the update flow, the clock check dialog and the background
 * restriction notice. Each field copies its id from R when the class is initialised, and field
 * names do not always match resource names.
 */
package app.nps;

import com.welvelia.android.gen8.sfr.R;

public abstract class NpsStrings {

    /**
     * Ids of the prompt's texts; positiveSnowAccent reads nps_positive_stars.
     */
    public static int confirm = R.string.nps_confirm;
    public static int defaultName = R.string.nps_default_name;
    public static int message = R.string.nps_message;
    public static int messageWithName = R.string.nps_message_with_name;
    public static int nps_description_icon_content = R.string.nps_description_icon_content;
    public static int dismissAction = R.string.nps_dismiss_action;
    public static int messagePromote = R.string.nps_message_promote;
    public static int positive5Stars = R.string.nps_positive_5_stars;
    public static int positiveSnowAccent = R.string.nps_positive_stars;
    public static int positiveTheApp = R.string.nps_positive_the_app;
    public static int npsSubmitted = R.string.nps_submitted;
    /**
     * KEY_ERROR reads the review info error key resource, and KEY_ERROR_2 reads the review flow
     * one.
     */
    public static int KEY_ERROR = R.string.nps_review_info_error_key;
    public static int KEY_ERROR_2 = R.string.nps_review_flow_error_key;
    /**
     * STORE_URL and storeUrlFormat both read application_download_uri_formatter, so editing that
     * one resource changes what both fields give.
     */
    public static int STORE_URL = R.string.application_download_uri_formatter;
    /**
     * From here to proposalDetailErrorFormat, the resources keep the nps_ prefix even where the
     * field names drop it.
     */
    public static int eventType = R.string.nps_event_type;
    public static int keyNpsLockRefused = R.string.nps_key_nps_lock_refused;
    public static int keyNpsPeriodDay = R.string.nps_key_period_day;
    public static int keyProposalDecision = R.string.nps_key_proposal_decision;
    public static int keyStoreLockRefused = R.string.nps_key_store_lock_refused;
    public static int keyStoreProposalResult = R.string.nps_key_store_proposal_result;
    public static int kvCurrentPeriodDay = R.string.nps_kv_current_period_day;
    public static int kvErrorReason = R.string.nps_kv_error_reason;
    public static int proposalAllowed = R.string.nps_proposal_allowed;
    public static int proposalCodeError = R.string.nps_proposal_code_error;
    public static int proposalCodeErrorFormat = R.string.nps_proposal_code_error_format;
    public static int proposalDecisionFormat = R.string.nps_proposal_decision_format;
    public static int proposalDetailError = R.string.nps_proposal_detail_error;
    public static int proposalDetailErrorFormat = R.string.nps_proposal_detail_error_format;
    /**
     * From here the fields read update_ resources and the shared store format, although the holder
     * is named for NPS.
     */
    public static int downloadInProgress = R.string.update_download_in_progress;
    public static int downloadProgress = R.string.update_download_progress;
    public static int googleUpdateEventKey = R.string.update_google_event_key;
    public static int installActionLabel = R.string.update_install_action;
    public static int installActionValue = R.string.update_install_action_value;
    public static int installMessage = R.string.update_install_message;
    public static int statusEventKey = R.string.update_status_event_key;
    public static int storeUrlFormat = R.string.application_download_uri_formatter;
    public static int updateEventKey = R.string.update_event_key;
    public static int updateEventType = R.string.update_event_type;
    public static int updateInfoErrorFormat = R.string.update_info_error_format;
    /**
     * Ids of the clock check dialog's button, title and message, and of its delta and event keys.
     */
    public static int checkTimeButton = R.string.check_time_button;
    public static int checkTimeMessage = R.string.check_time_dialog_message;
    public static int checkTimeTitle = R.string.check_time_dialog_title;
    public static int checkTimeDeltaKey = R.string.check_time_delta_key;
    public static int checkTimeEventKey = R.string.check_time_event_key;
    /**
     * Ids of the background restriction notice: its title, both messages, its dismiss and settings
     * buttons, and its settings and view keys.
     */
    public static int backgroundRestrictedDismissButton = R.string.background_restricted_dismiss;
    public static int backgroundRestrictedMessage = R.string.background_restricted_message;
    public static int backgroundRestrictedMessageRestricted = R.string.background_restricted_message_restricted;
    public static int backgroundRestrictedSettingsButton = R.string.background_restricted_settings;
    public static int backgroundRestrictedSettingsKey = R.string.background_restricted_settings_key;
    public static int backgroundRestrictedTitle = R.string.background_restricted_title;
    public static int backgroundRestrictedViewKey = R.string.background_restricted_view_key;
}
