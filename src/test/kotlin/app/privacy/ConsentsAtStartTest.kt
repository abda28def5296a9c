package app.privacy

import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.dalrera.android.services.common.api.data.LockStatus
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The consents at start: a first start of a signed-in account shows the consents dialog of its line
 * (the privacy back end's questions, on the app's channel), whose "accept all" answers them; the
 * answered dialog leaves the dialogs' shared lock free for the others (the survey waits on it); once
 * the app holds the statistics consent, its analytics events reach the core services.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ConsentsAtStartTest {

    @Test
    fun theFirstStartAsksTheConsentsAndTheAnswerFreesTheDialogsLockAndTheConsentLetsTagsGo() {
        val main = AppServicesTestEnv.startMainScreen(acceptConsents = false)
        val accept = main.getString(R.string.privacy_accept_all)
        AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); true.takeIf { accept in Screens.texts(main) } }

        Screens.click(main, accept)

        val given = AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); StandInApplication.backends.privacy.consentsOf("siebel-alice-1").ifEmpty { null } }
        assertEquals(mapOf("STATS" to true, "PUBCIB" to true), given)
        val lock = ServicesRepositoryInjector.getInstance().eventSource.lockStatusFlow()
        assertEquals(LockStatus.FREE, AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); lock.value?.status })
        // The user leaves the app and comes back: the app then keeps the line's privacy session (at the
        // first start it had no line yet), whose statistics consent lets the analytics events go.
        AppServicesTestEnv.leaveAndComeBack()
        val tags = StandInApplication.backends.coreServices.tags
        AppServicesTestEnv.await { Screens.settle(Duration.ofMillis(200)); tags.firstOrNull() }
    }
}
