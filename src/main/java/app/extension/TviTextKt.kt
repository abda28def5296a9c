/*
 * Converts catalog errors and option impacts into user-facing text taken from string resources.
 * The impact text is assembled as a string and then parsed through fromHtmlSafe into a Spanned.
 */
package app.extension

import android.content.res.Resources
import android.text.Spanned
import app.base.ResourceIds
import app.extension.StringExtension.fromHtmlSafe
import app.tvi.model.CatalogError
import com.dalrera.android.tv.tvi.model.TviImpact
import com.dalrera.android.tv.tvi.model.TviMetaOption

fun CatalogError.getStatusText(resources: Resources): String {
    // CodedError returns its own userMessage instead of a resource.
    // NoEligibleOptionForChannelError and NoEligibleOptionForSiCodeError share the same message.
    return when (this) {
        is CatalogError.GenericError -> resources.getString(ResourceIds.tvi_error_generic)
        is CatalogError.NotEligibleAroError -> resources.getString(ResourceIds.tvi_error_not_eligible_aro)
        is CatalogError.NoEligibleOptionForChannelError -> resources.getString(ResourceIds.tvi_error_no_eligible_option)
        is CatalogError.EmptyCatalogError -> resources.getString(ResourceIds.tvi_error_empty_catalog)
        is CatalogError.InvalidOtpCodeError -> resources.getString(ResourceIds.tvi_error_invalid_otp_code)
        is CatalogError.CodedError -> this.userMessage
        is CatalogError.NoEligibleOptionForSiCodeError -> resources.getString(ResourceIds.tvi_error_no_eligible_option)
    }
}

fun TviMetaOption.getAutoActionText(resources: Resources): Spanned? {
    if (this.impacts.isEmpty()) {
        return null
    }

    var builder = ""

    // Each label is formatted through the item resource, the results are concatenated, and the
    // combined text is inserted into the auto-subscribe template.
    val autoSubs = this.impacts.filterIsInstance<TviImpact.AutoSubscribe>()
    if (autoSubs.isNotEmpty()) {
        var srvName = ""
        autoSubs.forEach {
            srvName += resources.getString(ResourceIds.tvi_impact_service_item, it.label)
        }
        builder += resources.getString(ResourceIds.tvi_impact_auto_subscribe, srvName)
    }

    val autoTerm = this.impacts.filterIsInstance<TviImpact.AutoTerminate>()
    if (autoTerm.isNotEmpty()) {
        var srvName = ""
        autoTerm.forEach {
            srvName += resources.getString(ResourceIds.tvi_impact_service_item, it.label)
        }
        // A newline separates the two sections only when both are present, so a single section has
        // no leading break.
        if (autoSubs.isNotEmpty()) {
            builder += "\n"
        }
        builder += resources.getString(ResourceIds.tvi_impact_auto_terminate, srvName)
    }

    return builder.fromHtmlSafe()
}
