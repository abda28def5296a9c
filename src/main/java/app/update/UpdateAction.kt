/*
 * Sealed set of outcomes of an update check: nothing to do, start a Play in-app update with its
 * info, type and KPI value, or show a remote Status.
 */
package app.update

import com.dalrera.android.services.common.api.data.Status
import com.google.android.play.core.appupdate.AppUpdateInfo

sealed interface UpdateAction {
    /**
     * NoAction treats any NoAction as equal, and its toString returns "Nothing".
     */
    object NoAction : UpdateAction {
        override fun equals(other: Any?): Boolean = this === other || other is NoAction
        override fun hashCode(): Int = 1537506323
        override fun toString() = "Nothing"
    }
    data class StartGoogleUpdate(
        val appUpdateInfo: AppUpdateInfo,
        val appUpdateType: Int,
        val kpiValue: String
    ) : UpdateAction
    data class SunRemoteStatus(val status: Status) : UpdateAction
}
