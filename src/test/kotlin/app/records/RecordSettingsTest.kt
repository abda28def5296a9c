package app.records

import app.base.ResourceIdsGroupW
import app.records.RecordsScreenEnv.app
import app.records.RecordsScreenEnv.click
import app.records.RecordsScreenEnv.texts
import app.records.RecordsScreenEnv.waitFor
import app.records.RecordsScreenEnv.waitUntil
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * The recording settings, opened from the records screen's footer: the line's default margins and
 * the quota the recordings back end gives (stand-in: standin/npvr.json), and the "record in one
 * click" switch, whose change is kept in the app's settings.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RecordSettingsTest {

    @Test
    fun theRecordingSettingsShowTheMarginsAndTheQuotaAndKeepTheOneClickSwitch() {
        RecordsScreenEnv.aliceRecordsTheEveningNews()
        RecordsScreenEnv.openRecords()

        click(app.getString(R.string.on_background_icon_description))
        waitFor(app.getString(R.string.record_settings_title))
        waitFor("- 5 min.")
        assertTrue(texts().toString(), "+ 10 min." in texts())
        // 30 of Alice's 300 minutes are taken.
        waitFor(app.getString(R.string.record_quota_minutes).format("4h 30min", "5h"))

        val settings = app.sessionManager.settingsProvider
        assertTrue(waitUntil { settings.getLiveData(ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID).value == false })
        click(app.getString(R.string.record_settings_record_in_one_click_label))
        assertTrue(waitUntil { settings.getLiveData(ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID).value == true })
    }
}
