/*
 * Extension properties on Status that supply the icon, message and button labels for an update or
 * compatibility dialog, chosen by its action. Four actions are handled: the recommended and
 * mandatory upgrade modes, plus ACTION_NOT_COMPATIBLE and ACTION_SHOULD_WORK. For any other
 * action, iconResId, text and confirmButtonText throw IllegalStateException, while
 * dismissButtonText returns null. Every property except iconResId is @Composable, because it reads
 * string resources or LocalContext.
 */
package app.update

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import util.ActivityResolver
import app.servicesui.R
import com.dalrera.android.services.common.api.data.Status
import com.dalrera.android.services.common.api.data.StatusAction

val Status.iconResId: Int
    get() = when (action) {
        // The two upgrade modes share one drawable, and the two compatibility actions share
        // another.
        StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED, StatusAction.ACTION_UPGRADE_MODE_MANDATORY -> R.drawable.service_rw_ic_update
        StatusAction.ACTION_NOT_COMPATIBLE, StatusAction.ACTION_SHOULD_WORK -> R.drawable.service_rw_ic_notification_update
        else -> throw IllegalStateException("Dialog should not be displayed for status action value ${action}")
    }

val Status.text: String
    @Composable
    get() {
        // The application label of the activity resolved from the composition's context. It is
        // null when no activity is found.
        val lob = ActivityResolver.findActivity(LocalContext.current)?.let {
            it.applicationInfo.loadLabel(it.packageManager).toString()
        }

        return when (action) {
            // A message sent in the Status takes precedence. Otherwise the upgrade texts wrap the
            // label in the app-name resource, and a null label gives an empty string as the format
            // argument.
            StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED -> this.message ?: stringResource(R.string.service_rw_dialog_update_message_optional, lob?.let { stringResource(R.string.service_rw_dialog_update_app_name, it) } ?: "")
            StatusAction.ACTION_UPGRADE_MODE_MANDATORY -> this.message ?: stringResource(R.string.service_rw_dialog_update_message_mandatory, lob?.let { stringResource(R.string.service_rw_dialog_update_app_name, it) } ?: "")
            // The compatibility texts pass the raw label, or an empty string, straight into the
            // format.
            StatusAction.ACTION_NOT_COMPATIBLE -> this.message ?: stringResource(R.string.service_rw_dialog_unsupported_android_version_message, lob ?: "")
            StatusAction.ACTION_SHOULD_WORK-> this.message ?: stringResource(R.string.service_rw_dialog_not_tested_android_version_message, lob ?: "")
            else -> throw IllegalStateException("Dialog should not be displayed for status action value ${action}")
        }
    }

val Status.confirmButtonText: String
    @Composable
    get() = when (action) {
        StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED, StatusAction.ACTION_UPGRADE_MODE_MANDATORY -> stringResource(R.string.service_rw_dialog_update_action_button_update) //update
        StatusAction.ACTION_NOT_COMPATIBLE, StatusAction.ACTION_SHOULD_WORK -> stringResource(android.R.string.ok)
        else -> throw IllegalStateException("Dialog should not be displayed for status action value ${action}")
    }

/**
 * Only the upgrade actions have a dismiss label: cancel for recommended, and the continue resource
 * for mandatory. Every other action, including unsupported ones, yields null rather than throwing.
 */
val Status.dismissButtonText: String?
    @Composable
    get() = when (action) {
        StatusAction.ACTION_UPGRADE_MODE_RECOMMENDED -> stringResource(android.R.string.cancel)
        StatusAction.ACTION_UPGRADE_MODE_MANDATORY -> stringResource(R.string.service_rw_dialog_update_action_button_continue)
        else -> null
    }
