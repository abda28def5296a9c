package app.playback

import app.diagnostics.ErrorManager
import app.error2.ErrorCode
import com.dalrera.android.tv.authent.model.VinciUserProfiles
import errors.AppError

/**
 * Whether a refresh of the user data changed the account's lines (AppController.refreshUserData
 * compares them before and after); the application reports a change once, then clears it.
 */
class DataChangeTracker {

    @Volatile
    private var changed = false

    /** A change is recorded only when both sides are known and differ. */
    fun compare(before: VinciUserProfiles?, after: VinciUserProfiles?) {
        if (before != null && after != null && before != after) changed = true
    }

    fun hasChanges(): Boolean = changed

    fun clearChanges() {
        changed = false
    }
}

/**
 * Raises an error of the app's own (an [ErrorCode]) to the screens, through the error manager the
 * main screen shows errors from.
 */
class AppErrorHandler(private val errorManager: ErrorManager) {

    fun handle(code: ErrorCode) {
        errorManager.addError(AppError(code, message = code.toErrorValue(), displayable = true))
    }
}
