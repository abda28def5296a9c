package ui.notifications

import android.app.Application
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.AndroidViewModel

/** The notifications settings screen: whether the app may notify, and the way to the system setting. */
class NotificationsViewModel(application: Application) : AndroidViewModel(application) {

    /** Whether the app's notifications are allowed (the system setting). */
    fun isBannerVisible(): Boolean = NotificationManagerCompat.from(getApplication()).areNotificationsEnabled()

    /** Opens the system settings of the app's notifications. */
    fun openSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
