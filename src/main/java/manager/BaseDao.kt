package manager

import app.welbevia.model.PrivacyNotice
import com.dalrera.android.services.welbevia.ws.model.DisplaysWsModel
import inapp.messages.TriggerType
import util.date.DateUtils

/**
 * How the in-app messages back end is told what happened: the messages shown so far and the code
 * of an event.
 */
object BaseDao {

    /** The messages shown so far (none when unknown). */
    fun toWsModels(tags: List<PrivacyNotice>?): List<DisplaysWsModel> = tags.orEmpty().map {
        DisplaysWsModel(
            id = it.id,
            closedForever = it.mandatory,
            closedByUser = it.dismissed,
            displayedAtDate = DateUtils.formatIsoUtc(it.timestamp),
            displayedAtLaunch = it.version,
            displayedAtVersion = it.displayedAtVersion,
            displayedCount = it.count,
        )
    }

    /** "screen:home" for the user reaching the screen "home"; the component alone without an event. */
    fun eventCode(event: TriggerType?, componentId: String?): String =
        if (event == null) componentId.orEmpty() else "${event.value}:${componentId.orEmpty()}"
}
