/*
 * Stores one scheduled reminder and converts it into an AlertData for the alerting service.
 */
package reminder

import com.dalrera.android.services.alerting.ip.AlertData

data class ReminderEntity(
    val diffusionId: String,
    val epgId: String,
    val serviceId: String,
    val title: String,
    val message: String,
    val dateMs: Long,
    val expirationDateMs: Long,
    var requestCode: Int,
    val uri: String
) {
    /**
     * The type is fixed at 1 and the sound argument is a literal. requestCode, serviceId, epgId
     * and dateMs are not passed on.
     */
    fun toAlertData(): AlertData {
        val data = AlertData(diffusionId, message, uri, "sound", expirationDateMs)
        data.type = 1
        data.notificationTitle = title
        return data
    }
}
