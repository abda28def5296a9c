/*
 * Exposes string resource ids, not text, so callers resolve each one through a Context or
 * Resources. @JvmField makes each a static field, so Java reads ErrorMessage.reportRecipient
 * directly instead of going through INSTANCE and a getter.
 */
package coresfr

import androidx.annotation.StringRes
import com.welvelia.android.gen8.sfr.R

/**
 * String resources of the CDN module: its event names and the formats of the addresses and of the
 * support email it builds.
 */
object ErrorMessage {
    @StringRes @JvmField val downloadUrlFormat = R.string.core_sfr_download_url_format
    @StringRes @JvmField val cdnFileUrlFormat = R.string.core_sfr_cdn_file_url_format
    @StringRes @JvmField val moreInfoEventType = R.string.core_sfr_more_info_event_type
    @StringRes @JvmField val splashEventType = R.string.core_sfr_splash_event_type
    @StringRes @JvmField val exceptionKey = R.string.core_sfr_exception_key
    @StringRes @JvmField val splashStoredKeyFormat = R.string.core_sfr_splash_stored_key_format
    @StringRes @JvmField val splashInvalidKey = R.string.core_sfr_splash_invalid_key
    @StringRes @JvmField val splashInvalidValueFormat = R.string.core_sfr_splash_invalid_value_format
    @StringRes @JvmField val reportEntryFormat = R.string.core_sfr_report_entry_format
    @StringRes @JvmField val reportSubjectFormat = R.string.core_sfr_report_subject_format
    @StringRes @JvmField val reportEventKey = R.string.core_sfr_report_event_key
    @StringRes @JvmField val reportBodyFormat = R.string.core_sfr_report_body_format
    @StringRes @JvmField val reportBodyHeader = R.string.core_sfr_report_body_header
    @StringRes @JvmField val reportRecipient = R.string.core_sfr_report_recipient
    @StringRes @JvmField val reportChooserTitle = R.string.core_sfr_report_chooser_title
}
