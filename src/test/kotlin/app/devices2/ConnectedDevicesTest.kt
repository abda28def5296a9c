package app.devices2

import app.base.ResourceIds
import app.start.Screens
import app.update.AppServicesTestEnv
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * The connected-devices screen of the more tab lists the devices of the signed-in account (the
 * devices back end knows the account by the token the sign-in gave).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ConnectedDevicesTest {

    @Test
    fun theMoreTabListsTheAccountsDevices() {
        val main = AppServicesTestEnv.startMainScreen()
        Screens.click(main, main.getString(com.welvelia.android.gen8.sfr.R.string.nav_more))
        Screens.settle(Duration.ofSeconds(3))
        Screens.click(main, main.getString(ResourceIds.settings_connected_devices))
        // The list is lazy: its rows are composed once laid out.
        AppServicesTestEnv.await { Screens.laidOut(main, Duration.ofMillis(200)); true.takeIf { "Living room tablet" in Screens.texts(main) } }
    }
}
