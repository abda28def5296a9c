package app.privacy3

import com.dalrera.android.services.common.api.data.LockStatus
import lock.LockManager

/**
 * The privacy dialog's group in the shared lock of the dialogs shown over the app (lock.LockManager):
 * while it is reserved or locked, the in-app messages and the survey wait.
 */
object PrivacyLockGroup {
    const val ID = 1

    /**
     * The consent request of [userId] is over, shown or not: a shown dialog's group is done, a
     * reservation is freed, and the lock is left to the other groups.
     */
    fun complete(lock: LockManager, userId: Int) {
        if (lock.getGroupStatus(ID).status == LockStatus.LOCKED) lock.done2(ID, userId) else lock.free2(ID, userId)
        lock.resetUnheld()
    }
}
