package com.welvelia.android.gen8.core.app.notification

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import app.quavatix.NotificationHolder
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import notification.NotificationConfig

/**
 * An [ViewModel] uses to store notification data model
 *
 * @see NotificationFragment
 *
 */
class NotificationViewModel(

    private val notificationDataService: NotificationHolder
) : ViewModel() {

    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(NotificationViewModel::class.java)

        /**
         * Get the correct [ViewModelProvider.Factory] to be able to create a [NotificationViewModel]
         */
        @Suppress("UNCHECKED_CAST")
        fun getFactory(): ViewModelProvider.Factory {
            // One factory instance is shared. The fragment scopes the view model to its activity,
            // so every fragment there sees the same instance.
            return FACTORY
        }

        /**
         * Default factory
         */
        private val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Throws IllegalStateException when the creation extras lack the application. The
                // cast below throws ClassCastException if the application is not BaseApplication.
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY]) as Application?
                return NotificationViewModel((application as BaseApplication).sessionManager.notificationDataService) as T
            }
        }
    }

    /**
     * The live data of notification
     */
    val notifications: LiveData<NotificationConfig?>
        get() = notificationDataService.notifications

    /**
     * Errors and notifications go through the holder. notifications reflects what the holder
     * exposes.
     */
    fun postError(errorMessage: String) = notificationDataService.showError(errorMessage)

    /**
     * Called by the fragment on every hide, including the timeout.
     */
    fun removeNotification(notification: NotificationConfig) {
        notificationDataService.dismissNotification(notification)
    }

    fun addNotification(notificationModel: NotificationConfig) {
        notificationDataService.showNotification(notificationModel)
    }
}
