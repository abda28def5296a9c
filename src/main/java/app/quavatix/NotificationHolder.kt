/*
 * Keeps one current notification and publishes it as LiveData, with null meaning none is shown.
 * showError styles an error config and passes it to showNotification, which replaces the current
 * one.
 */
package app.quavatix

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.base.ColorResources
import app.base.Drawables
import org.slf4j.LoggerFactory
import notification.NotificationConfig

class NotificationHolder {
    companion object {
        private val LOG = LoggerFactory.getLogger(NotificationHolder::class.java)
    }

    private val notificationLiveData = MutableLiveData<NotificationConfig?>()
    val notifications: LiveData<NotificationConfig?> = notificationLiveData

    private var currentNotification: NotificationConfig? = null

    fun showError(errorMessage: String) {
        showNotification(
            NotificationConfig()
                .setDescription(errorMessage)
                .setSmallIconAndColor(ColorResources.ERROR, Drawables.ERROR)
        )
    }

    fun dismissNotification(notification: NotificationConfig) {
        // Only the still-current config clears it, so a late dismiss of an older notification
        // leaves a newer one on screen.
        if (currentNotification == notification) {
            currentNotification = null
            notificationLiveData.postValue(null)
        }
    }

    fun showNotification(notificationModel: NotificationConfig) {
        currentNotification = notificationModel
        notificationLiveData.postValue(notificationModel)
    }
}
