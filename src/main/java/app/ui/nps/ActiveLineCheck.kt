package app.ui.nps

import android.content.Context
import app.base.BaseApplication
import com.dalrera.android.services.common.api.data.DataResult
import app.abort.AbortReason
import app.status.LineStatus
import app.client.ServiceLocator

/**
 * Checks that the user has an active line, access to at least one channel and a successful
 * playback. Stops at the first failing step and returns its reason id in a [DataResult.Failure].
 */
internal suspend fun ActiveLineCheck(context: Context): DataResult<Unit> {
    // Throws ClassCastException if the application is not a BaseApplication.
    val component = (context.applicationContext as BaseApplication).sessionManager

    val lines = component.lineSelectionManager.getSupportedLines()
    val hasActiveLine = lines.any {
        it.status == LineStatus.ACTIVE.toString() || it.status == LineStatus.ACTIVATED.toString()
    }
    // A line counts as active when its status is ACTIVE or ACTIVATED; an empty list fails here.
    var failureReason: String? = if (!hasActiveLine) "no_active_line" else null

    // Each step runs only if the previous one passed, so the first failure is the one reported.
    if (failureReason == null) {
        val hasAtLeastOneAccessibleChannel = component.liveChannelsDataService
            .getVisibleChannels(true)
            .isNotEmpty()
        if (!hasAtLeastOneAccessibleChannel) {
            failureReason = "no_channel_access"
        }
    }

    if (failureReason == null) {
        val stateService = ServiceLocator.getService(context)
        val hasSuccessfulPlayerAccess =
            stateService.getBoolean("settings", "player_success", false)
        if (!hasSuccessfulPlayerAccess) {
            failureReason = "no_success_player"
        }
    }

    return if (failureReason == null) {
        DataResult.Success(Unit)
    } else {
        DataResult.Failure(AbortReason.ReasonWithDetail(failureReason))
    }
}
