package app.player

import android.content.Intent
import app.content.Universe
import app.start.Screens
import app.start.StandInApplication
import app.update.AppServicesTestEnv
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.sfr.R
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/**
 * Job: a Widevine-protected film played from its detail (FipActivity) asks the licence server (the
 * licence stand-in) for its key with the user's session token and the rental's entitlement; the
 * server's refusal (the account's one licensed device is another) is shown in the player as the
 * app maps it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h2000dp")
class DrmLicenceJobTest {

    @Test
    fun aProtectedFilmAsksItsLicenceAndShowsTheRefusal() {
        val app = AppServicesTestEnv.signInOnLandLine()
        PlayerTestEnv.addAvcDecoder()
        val backends = StandInApplication.backends
        val rental = backends.customers.record("siebel-alice-1", "Product::2001", "offer-2001-rent-hd", null, 172_800L, 3.99, "tvod", null)
        // The account's tablet, signed in on its own, has the film's licence already.
        val tablet = backends.accounts.newToken(backends.accounts.account("alice@example.test")!!)
        val ask = Request.Builder().url(backends.server.baseUrl + "/licence/widevine").post("challenge".toRequestBody())
            .header("CustomData", "deviceId=tablet-1&entitlementId=${rental.entitlementId}&type=LICENSE&tokenSSO=$tablet").build()
        OkHttpClient().newCall(ask).execute().use { assertEquals(200, it.code) }
        val intent = Intent(app, FipActivity::class.java).putExtras(FipActivity.buildContentIdArguments("Product::2001", Universe.PROVIDER))
        val activity = Robolectric.buildActivity(FipActivity::class.java, intent).setup().get()

        PlayerTestEnv.button(activity, app.getString(R.string.play_content)).performClick()

        PlayerTestEnv.await("the licence request") { PlayerTestEnv.licence.requests.size > 1 }
        val request = PlayerTestEnv.licence.requests.last()
        assertEquals(rental.entitlementId, request["entitlementId"])
        assertEquals("alice@example.test", backends.accounts.accountOfToken(request["tokenSSO"])?.login)
        val message = app.getString(R.string.player_error_default)
        PlayerTestEnv.await("the refusal shown") { Screens.texts(activity).contains(message) }
    }
}
