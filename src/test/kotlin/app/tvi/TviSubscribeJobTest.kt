/*
 * Drives the subscription of a TV option through the app's own fragments over the main activity,
 * against the back ends started by the test application. The account's profile is fetched, its
 * single land line selected, the option's details loaded and the option sheet shown. Then the
 * no-commitment offer is clicked, the sheet confirmed and the confirmation dialog confirmed, and
 * the last code recorded by the options back end is typed into the one-time-code dialog. Each
 * network-bound step is awaited by polling the main looper, and the test ends once the back end
 * records the subscription.
 */
package app.tvi

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.base.BaseApplication
import app.phone.PhoneNumber
import app.start.StandInApplication
import app.tv.subscribe.ConfirmSubscribeOptionDialog
import app.tv.subscribe.OtpDialogFragment
import app.tv.subscribe.TviOptionFragment
import app.tv.subscribe.R as SubscribeR
import app.ui.binding.R as BindingR
import app.base.R as BaseR
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.authent.model.VinciLine
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The TV options job as the catalogue screen runs it, for the signed-in account: the option sheet
 * of an option opened over the main activity, an offer confirmed, the one-time code sent to the
 * secured line typed in: the option is subscribed (stand-ins: standin/auth.json, tvi.json).
 */
@RunWith(RobolectricTestRunner::class)
class TviSubscribeJobTest {

    /**
     * Polls the condition for up to 15 seconds of wall time. Each round advances the main looper's
     * clock by 20 ms so that posted and delayed work runs, then sleeps 20 ms so that work on other
     * threads can answer. On timeout it throws AssertionError, which fails the test.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun anOptionIsChosenAndSubscribedWithTheCodeReceived() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        val backend = StandInApplication.backends.tvi
        val lines = app.sessionManager.lineSelectionManager
        runBlocking { lines.fetchProfileData("alice@example.test", "Alice2024") }
        // single() fails the test unless the account has exactly one land line.
        val landLine = runBlocking { lines.getSupportedLines() }.filterIsInstance<VinciLine.VinciLandLine>().single()
        runBlocking { lines.selectLine(landLine) }
        val option = runBlocking {
            // The sheet below casts this result to Success, so any failure from the options back
            // end stops the test there.
            app.sessionManager.tviDataService.getOptionDetails(PhoneNumber.Landline("0100000001", "siebel-alice-1", "SFR"), "OPT-CINE")
        }
        val activity: FragmentActivity = Robolectric.buildActivity(Gen8MainActivity::class.java).setup().get()

        val sheet = TviOptionFragment.newInstance(Gen8ServiceAccess.Authorized(landLine), (option as DataResult.Success).result.metaOption)
        // idle() runs the fragment transaction, so requireView() has a view to search.
        sheet.show(activity.supportFragmentManager, "CatalogScreen")
        shadowOf(Looper.getMainLooper()).idle()
        // The option's details loaded, the offer without commitment is chosen among its offers.
        await { sheet.requireView().findViewById<View>(SubscribeR.id.progress_bar)!!.visibility == View.GONE }
        // Each direct child of the options group is one offer. single() requires exactly one of
        // them to be titled "No commitment".
        val offers = sheet.requireView().findViewById<ViewGroup>(SubscribeR.id.options)!!
        (0 until offers.childCount).map { offers.getChildAt(it) }
            .single { it.findViewById<TextView>(SubscribeR.id.option_title)!!.text.toString() == "No commitment" }
            .performClick()
        sheet.requireView().findViewById<Button>(SubscribeR.id.confirm)!!.performClick()
        // Idling lets the confirmation dialog be added to the sheet's child fragment manager
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // The confirmation is found among the sheet's child fragments, and the code dialog among
        // the confirmation's.
        val confirm = sheet.childFragmentManager.fragments.filterIsInstance<ConfirmSubscribeOptionDialog>().single()
        confirm.requireView().findViewById<Button>(BindingR.id.confirm_subscribe_option_dialog_confirm_button)!!.performClick()
        // The line is secured: the code sent to it is typed in.
        await { backend.sentCodes.isNotEmpty() && confirm.childFragmentManager.fragments.any { it is OtpDialogFragment } }
        val otp = confirm.childFragmentManager.fragments.filterIsInstance<OtpDialogFragment>().single()
        // The last code sent is taken, so a code sent again during the flow still matches.
        otp.requireView().findViewById<EditText>(BaseR.id.otpCodeInput)!!.setText(backend.sentCodes.last().code)
        otp.requireView().findViewById<Button>(BaseR.id.otpButtonConfirm)!!.performClick()
        await { backend.subscriptions.isNotEmpty() }
        // The back end records an offer code per option; this checks that the offer clicked above
        // is the one it recorded for OPT-CINE.
        assertEquals("OPT-CINE-FREE", backend.subscriptions["OPT-CINE"])
    }
}
