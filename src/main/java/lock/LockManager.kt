package lock

import androidx.lifecycle.LiveData
import com.dalrera.android.services.common.api.data.GroupLockStatus
import com.dalrera.android.services.common.api.data.LockResponse

/**
 * Shared lock between groups of features (one dialog group at a time): a group is reserved, then
 * locked, then done by the user that holds it; reset frees a finished group for a new round.
 */
interface LockManager {
    fun reserve2(groupId: Int, userId: Int): LockResponse

    fun lock2(groupId: Int, userId: Int): LockResponse

    fun free2(groupId: Int, userId: Int): LockResponse

    fun done2(groupId: Int, userId: Int): LockResponse

    fun reset2(groupId: Int): LockResponse

    /** Frees every group unless one is reserved or locked. */
    fun resetUnheld()

    fun getGroupStatus(groupId: Int): GroupLockStatus

    fun observeGroup(groupId: Int): LiveData<GroupLockStatus>

    /** The master status: which group holds the lock and how, for a group that waits for it. */
    fun lockStatusFlow(): LiveData<GroupLockStatus>
}
