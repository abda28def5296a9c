/*
 * Keeps one lock status per numbered group plus a single master lock status shared by all groups,
 * and answers each request with a LockResponse saying whether it took effect or why not. Each
 * request reads the group's current status, reports an event, then chooses a move by that status.
 * Except for reset2, moves that change who holds the lock succeed only if the matching
 * MasterLockStatus call returns true. Accepted moves go through setGroupStatus, which stores the
 * status and posts it to the group's LiveData and to the master LiveData.
 */
package app.lock2

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.GroupLockStatus
import com.dalrera.android.services.common.api.data.LockResponse
import com.dalrera.android.services.common.api.data.LockStatus
import com.dalrera.android.services.common.api.data.MasterLockStatus
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import lock.LockManager
import servicescore.R

/**
 * A group moves from FREE to RESERVED with reserve2, to LOCKED with lock2 by the same user, to
 * DONE with done2 by that user, and to RESET with reset2. lock2 may also start from FREE, and
 * free2 gives a reservation back. From RESET, lock2 and reserve2 take the force path on the master
 * status.
 */
class GroupLockManager(
    private val context: Context,
    private val repository: ServicesRepositoryInjector?
) : LockManager {
    companion object {
        private val log = LoggerFactory.getLogger(GroupLockManager::class.java)
    }

    /**
     * Shared across all groups. A false result from its lock, reserve, free, done or force calls
     * surfaces as NOT_ALLOWED_BY_OTHER_GROUP, and resetUnheld replaces it with a new instance.
     */
    private var masterStatus = MasterLockStatus()

    /**
     * A group never stored, or cleared by resetUnheld, reads as a freshly built free status. That
     * default is not put into the map, so entries come only from setGroupStatus.
     */
    @Synchronized
    private fun findGroupStatus(groupId: Int): GroupLockStatus = groupStatuses[groupId] ?: GroupLockStatus.Builder().free().build()

    private val groupStatuses = HashMap<Int, GroupLockStatus>()

    /**
     * Creates a group's LiveData on first request and keeps it from then on, so observers stay
     * attached through resetUnheld.
     */
    private fun getGroupLiveData(groupId: Int) = groupLiveData.getOrPut(groupId, { MutableLiveData() })
    private val groupLiveData = HashMap<Int, MutableLiveData<GroupLockStatus>>()

    /**
     * Sends nothing when repository is null. Otherwise it sends the master status and the given
     * group status as strings; callers invoke it before changing anything, so the event carries
     * the state before the call. resetUnheld passes no group, so the group key is formatted with
     * null and its value is null.
     */
    private fun reportEvent(key: String, groupId: Int? = null, status: GroupLockStatus? = null) {
        repository?.let { serviceRepositoryInjector ->
            serviceRepositoryInjector.serviceCenter.onEvent(
                Event.newBuilder()
                    .type(context.getString(R.string.reporting_event_type))
                    .key(context.getString(R.string.reporting_event_source_key))
                    .value(key)
                    .addVerboseToKvStore(context.getString(R.string.reporting_event_status_key), masterStatus.status.toString())
                    .addVerboseToKvStore(context.getString(R.string.reporting_event_group_key, groupId), status?.status?.toString())
                    .setExplicitReport(true)
                    .build()
            )
        }
    }

    /**
     * Callers have already updated masterStatus before calling, so the master value recomputed
     * here reflects the accepted move.
     */
    @Synchronized
    private fun setGroupStatus(groupId: Int, status: GroupLockStatus) {
        groupStatuses[groupId] = status
        getGroupLiveData(groupId).postValue(status)
        // postValue hands delivery to the main thread, and when several posts arrive before
        // delivery, observers see only the last one.
        masterLiveData.postValue(masterGroupStatus())
    }

    /** The master status: how the group that last took the lock holds it (its id as user). */
    private fun masterGroupStatus(): GroupLockStatus = GroupLockStatus.Builder().let { builder ->
        val groupId = masterStatus.groupId ?: 0
        // The group id is put where the builder takes a user. For example, master LOCKED by group
        // 3 yields lock(3); a null group id falls back to 0.
        when (masterStatus.status) {
            LockStatus.FREE -> builder.free()
            LockStatus.RESERVED -> builder.reserve(groupId)
            LockStatus.LOCKED -> builder.lock(groupId)
            LockStatus.DONE -> builder.done(groupId)
            LockStatus.RESET -> builder.reset()
        }
    }.build()

    /**
     * Stays empty until setGroupStatus, resetUnheld or the first lockStatusFlow call posts to it.
     */
    private val masterLiveData = MutableLiveData<GroupLockStatus>()

    /**
     * The master status as it changes, for a dialog that waits until no other group holds the lock.
     * Seeded with the current status on first use.
     */
    override fun lockStatusFlow(): LiveData<GroupLockStatus> = masterLiveData.also { liveData ->
        if (liveData.value == null) {
            // The value stays null until the main thread delivers the post, so a second call
            // before then posts again.
            liveData.postValue(masterGroupStatus())
        }
    }

    /**
     * Only the user holding the lock may finish it, and that user's id is kept in the resulting
     * DONE status.
     */
    @Synchronized
    override fun done2(groupId: Int, userId: Int): LockResponse = findGroupStatus(groupId).let { status ->
        reportEvent(context.getString(R.string.reporting_event_report_status_message), groupId, status)
        when (status.status) {
            LockStatus.RESERVED -> {
                LockResponse(false, LockResponse.LockError.ALREADY_RESERVED)
            }
            LockStatus.LOCKED -> {
                // A null userId never matches, so a LOCKED status without a user cannot be
                // finished by anyone.
                if (status.userId == null || status.userId != userId) {
                    LockResponse(false, LockResponse.LockError.NOT_ALLOWED_FOR_THIS_USER_ID)
                } else {
                    if (masterStatus.done(groupId)) {
                        setGroupStatus(groupId, GroupLockStatus.Builder().done(userId).build())
                        LockResponse(true)
                    } else {
                        LockResponse(false, LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
                    }
                }
            }
            LockStatus.DONE -> {
                LockResponse(false, LockResponse.LockError.ALREADY_DONE)
            }
            LockStatus.FREE -> {
                LockResponse(false, LockResponse.LockError.ALREADY_FREE)
            }
            LockStatus.RESET -> {
                LockResponse(false, LockResponse.LockError.ALREADY_RESET)
            }
        }
    }

    /**
     * Example: group 2 is FREE and lock2(2, 7) is called; if masterStatus.lock(2) returns true,
     * group 2 becomes LOCKED by user 7 and the master flow shows group 2. A reservation can be
     * turned into a lock only by the user who made it.
     */
    @Synchronized
    override fun lock2(groupId: Int, userId: Int): LockResponse = findGroupStatus(groupId).let { status ->
        reportEvent(context.getString(R.string.reporting_event_lock_status_message), groupId, status)

        when (status.status) {
            LockStatus.RESERVED -> {
                if (status.userId == null || status.userId != userId) {
                    LockResponse(false, LockResponse.LockError.NOT_ALLOWED_FOR_THIS_USER_ID)
                } else {
                    if (masterStatus.lock(groupId)) {
                        setGroupStatus(groupId, GroupLockStatus.Builder().lock(userId).build())
                        LockResponse(true)
                    } else {
                        LockResponse(false, LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
                    }
                }
            }
            LockStatus.LOCKED -> {
                LockResponse(false, LockResponse.LockError.ALREADY_LOCKED)
            }
            LockStatus.DONE -> {
                LockResponse(false, LockResponse.LockError.ALREADY_DONE)
            }
            LockStatus.FREE -> {
                if (masterStatus.lock(groupId)) {
                    setGroupStatus(groupId, GroupLockStatus.Builder().lock(userId).build())
                    LockResponse(true)
                } else {
                    LockResponse(false, LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
                }
            }
            // A group coming out of RESET goes through forceLock rather than lock.
            LockStatus.RESET -> {
                if (masterStatus.forceLock(groupId)) {
                    setGroupStatus(groupId, GroupLockStatus.Builder().lock(userId).build())
                    LockResponse(true)
                } else {
                    LockResponse(false, LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
                }
            }
        }
    }

    /**
     * Clears all state only when the master status is neither RESERVED nor LOCKED; otherwise only
     * the event is reported. Groups that were DONE or RESET end up FREE.
     */
    @Synchronized
    override fun resetUnheld() {
        reportEvent(context.getString(R.string.reporting_event_reset_unheld_status_message))
        if (masterStatus.status != LockStatus.RESERVED && masterStatus.status != LockStatus.LOCKED) {
            masterStatus = MasterLockStatus()
            groupStatuses.clear()
            // Posts FREE to every existing LiveData instead of dropping it, so current observers
            // of any group see the reset. Groups never observed get no LiveData.
            groupLiveData.keys.forEach { groupId ->
                groupLiveData[groupId]?.postValue(GroupLockStatus.Builder().free().build())
            }
            masterLiveData.postValue(masterGroupStatus())
        }
    }

    /**
     * Seeds a group's LiveData with its current status on first observation; a group with no
     * stored entry is seeded FREE.
     */
    override fun observeGroup(groupId: Int): LiveData<GroupLockStatus> = getGroupLiveData(groupId).also { liveData ->
        if (liveData.value == null) {
            liveData.postValue(findGroupStatus(groupId))
        }
    }

    /**
     * Only a reservation can be given back, and only by the user who made it; a LOCKED group is
     * refused with ALREADY_LOCKED.
     */
    @Synchronized
    override fun free2(groupId: Int, userId: Int): LockResponse {
        return findGroupStatus(groupId).let { status ->
            reportEvent(context.getString(R.string.reporting_event_free_status_message), groupId, status)
            when (status.status) {
                LockStatus.RESERVED -> {
                    if (status.userId == null || status.userId != userId) {
                        LockResponse(false, LockResponse.LockError.NOT_ALLOWED_FOR_THIS_USER_ID)
                    } else {
                        if (masterStatus.free(groupId)) {
                            setGroupStatus(groupId, GroupLockStatus.Builder().free().build())
                            LockResponse(true)
                        } else {
                            LockResponse(false, LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
                        }
                    }
                }
                LockStatus.LOCKED -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_LOCKED)
                }
                LockStatus.DONE -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_DONE)
                }
                LockStatus.FREE -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_FREE)
                }
                LockStatus.RESET -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_RESET)
                }
            }
        }
    }

    /**
     * Takes no user id and never consults the master status. Only DONE and FREE groups move to
     * RESET; RESERVED and LOCKED groups are refused.
     */
    @Synchronized
    override fun reset2(groupId: Int): LockResponse {
        return findGroupStatus(groupId).let { status ->
            reportEvent(context.getString(R.string.reporting_event_reset_status_message), groupId, status)
            when (status.status) {
                LockStatus.RESERVED -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_RESERVED)
                }
                LockStatus.LOCKED -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_LOCKED)
                }
                LockStatus.DONE, LockStatus.FREE -> {
                    setGroupStatus(groupId, GroupLockStatus.Builder().reset().build())
                    LockResponse(true)
                }
                LockStatus.RESET -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_RESET)
                }
            }
        }
    }

    /**
     * A reservation can start only from FREE or from RESET, and RESET goes through forceReserve.
     * Example: group 4 is RESET and reserve2(4, 9) is called; if forceReserve(4) returns true,
     * group 4 becomes RESERVED by user 9.
     */
    @Synchronized
    override fun reserve2(groupId: Int, userId: Int): LockResponse {
        return findGroupStatus(groupId).let { status ->
            reportEvent(context.getString(R.string.reporting_event_reserve_status_message), groupId, status)
            when (status.status) {
                LockStatus.RESERVED -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_RESERVED)
                }
                LockStatus.LOCKED -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_LOCKED)
                }
                LockStatus.DONE -> {
                    LockResponse(false, LockResponse.LockError.ALREADY_DONE)
                }
                LockStatus.FREE -> {
                    if (masterStatus.reserve(groupId)) {
                        setGroupStatus(groupId, GroupLockStatus.Builder().reserve(userId).build())
                        LockResponse(true)
                    } else {
                        LockResponse(false, LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
                    }
                }
                LockStatus.RESET -> {
                    if (masterStatus.forceReserve(groupId)) {
                        setGroupStatus(groupId, GroupLockStatus.Builder().reserve(userId).build())
                        LockResponse(true)
                    } else {
                        LockResponse(false, LockResponse.LockError.NOT_ALLOWED_BY_OTHER_GROUP)
                    }
                }
            }
        }
    }

    /**
     * Uses the same default as findGroupStatus, so a group with no entry reads as FREE.
     */
    override fun getGroupStatus(groupId: Int): GroupLockStatus {
        return findGroupStatus(groupId)
    }
}
