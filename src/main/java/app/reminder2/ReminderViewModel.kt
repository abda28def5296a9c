/*
 * Holds reminder settings as Compose state for the UI, loads them from ReminderDataService on a
 * background coroutine, and writes the snooze delay back. Each setting lives in a private state
 * holder exposed through a property or a getter and setter, so writes from loadSettings or
 * saveSnoozeMinutes reach observers. The lifecycle methods pass non-null activities on to
 * ActivityTracker. FACTORY builds the model from the application's session manager, so the
 * application must be a BaseApplication.
 */
package app.reminder2

import android.app.Activity
import android.os.Build
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import app.base.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.reminder2.ReminderDataService
import tracker.ActivityTracker

class ReminderViewModel(private val reminderDataService: ReminderDataService) : ViewModel() {

    /**
     * These defaults show until loadSettings finishes; for example, snoozeMinutes reads 5 before
     * the first load.
     */
    private val snoozeMinutesState = mutableIntStateOf(5)
    private val soundEnabledState = mutableStateOf(true)
    private val vibrationEnabledState = mutableStateOf(true)
    private val notificationEnabled = mutableStateOf(true)
    private val badgeEnabledState = mutableStateOf(false)

    fun loadSettings() {
        // Runs off the main thread, so all these state writes happen on a Dispatchers.Default
        // worker.
        viewModelScope.launch(Dispatchers.Default) {
            snoozeMinutes = reminderDataService.reminderDelayMn()
            // Each platform query is guarded by its API level; on older releases the field keeps
            // its default, for example true for sound and false for badge.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                soundEnabled = reminderDataService.canScheduleExactAlarms()
            }
            vibrationEnabled = reminderDataService.areNotificationsEnabled()
            // Below API level O, notificationEnabled stays at its default of true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                setNotificationEnabled(notificationEnabled = reminderDataService.isReminderChannelEnabled())

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                badgeEnabled = reminderDataService.isBackgroundRestricted()
            }
        }
    }

    /**
     * Null activities are ignored; the pause, stop and destroy forwarders below follow the same
     * pattern.
     */
    fun attachActivity(activity: Activity?) {
        activity?.let {
            ActivityTracker.attachActivity(activity)
        }
    }

    fun pauseActivity(activity: Activity?) {
        activity?.let {
            ActivityTracker.pauseActivity(activity)
        }
    }

    fun stopActivity(activity: Activity?) {
        activity?.let {
            ActivityTracker.stopActivity(activity)
        }
    }

    fun destroyActivity(activity: Activity?) {
        activity?.let {
            ActivityTracker.destroyActivity(activity)
        }
    }

    var vibrationEnabled: Boolean
        get() = vibrationEnabledState.value
        set(value) {

            this.vibrationEnabledState.value = value

        }

    var badgeEnabled: Boolean
        get() = badgeEnabledState.value
        set(value) { this.badgeEnabledState.value = value }

    var soundEnabled: Boolean
        get() = soundEnabledState.value
        set(value) { this.soundEnabledState.value = value }

    var snoozeMinutes: Int
        get() = snoozeMinutesState.intValue
        set(value) { this.snoozeMinutesState.intValue = value }

    /**
     * Persists first, then updates the state, so the UI value changes only after setReminderDelay
     * returns; if that call throws, the coroutine ends and the shown value stays unchanged.
     */
    fun saveSnoozeMinutes(minutes: Int) {
        viewModelScope.launch(Dispatchers.Default) {
            reminderDataService.setReminderDelay(minutes)
            snoozeMinutes = minutes
        }
    }

    fun isNotificationEnabled(): Boolean = notificationEnabled.value

    fun setNotificationEnabled(notificationEnabled: Boolean) { 
        this.notificationEnabled.value = notificationEnabled
    }

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ReminderViewModel::class.java)

        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Get the Application object from extras
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                val sessionManager = (application as BaseApplication).sessionManager

                // The factory ignores modelClass and always returns a ReminderViewModel, so the
                // unchecked cast holds only when this factory is asked for that class.
                return ReminderViewModel(reminderDataService = sessionManager.reminderDataService) as T
            }
        }
    }

}
