package app.lock2

import android.app.Application
import app.servicescore.UserSettingsProvider
import com.dalrera.android.services.common.api.data.GroupLockStatus
import com.dalrera.android.services.common.api.data.LockResponse.LockError
import com.dalrera.android.services.common.api.data.LockStatus
import com.dalrera.android.services.core.CoreTestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The group lock of the services core: one group at a time may hold it, and only the user that
 * reserved or locked a group may go on with it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GroupLockTest {

    @Before
    fun startServicesCore() = CoreTestEnv.start()

    @Test
    fun oneGroupHoldsTheLockUntilItIsDone() {
        val lock = UserSettingsProvider.getSettings()
        var observed: GroupLockStatus? = null
        lock.observeGroup(1).observeForever { observed = it }

        assertTrue(lock.reserve2(1, 7).success)
        assertEquals(LockError.NOT_ALLOWED_BY_OTHER_GROUP, lock.reserve2(2, 9).errorCode)
        assertEquals(LockError.NOT_ALLOWED_FOR_THIS_USER_ID, lock.lock2(1, 8).errorCode)
        assertTrue(lock.lock2(1, 7).success)
        assertEquals(LockError.NOT_ALLOWED_FOR_THIS_USER_ID, lock.done2(1, 8).errorCode)
        assertTrue(lock.done2(1, 7).success)
        CoreTestEnv.await(what = "observed status") { observed?.status == LockStatus.DONE }
        assertEquals(7, observed!!.userId)

        // A finished group does not free the lock for the others until the unheld locks are reset.
        assertEquals(LockError.NOT_ALLOWED_BY_OTHER_GROUP, lock.reserve2(2, 9).errorCode)
        lock.resetUnheld()
        assertTrue(lock.reserve2(2, 9).success)
        CoreTestEnv.await(what = "reset status") { observed?.status == LockStatus.FREE }
    }

    @Test
    fun aHeldLockIsNotReset() {
        val lock = UserSettingsProvider.getSettings()
        assertTrue(lock.reserve2(3, 1).success)
        lock.resetUnheld()
        assertEquals(LockStatus.RESERVED, lock.getGroupStatus(3).status)
        assertEquals(LockError.ALREADY_RESERVED, lock.reset2(3).errorCode)
        assertTrue(lock.free2(3, 1).success)
        assertTrue(lock.reset2(3).success)
        assertFalse(lock.free2(3, 1).success)
        // Coming from a reset, the group may be reserved again.
        assertTrue(lock.reserve2(3, 2).success)
    }
}
