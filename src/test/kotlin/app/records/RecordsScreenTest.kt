package app.records

import android.view.View
import app.records.RecordsScreenEnv.app
import app.records.RecordsScreenEnv.click
import app.records.RecordsScreenEnv.npvr
import app.records.RecordsScreenEnv.texts
import app.records.RecordsScreenEnv.waitFor
import app.records.RecordsScreenEnv.waitUntil
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode

/**
 * The records screen, opened from the more tab, lists the recordings the signed-in account holds
 * on the recordings back end (stand-in: standin/npvr.json) with the quota; a programme still to
 * come is on the "Scheduled" tab, where its remove button deletes it and its row opens its actions
 * sheet.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RecordsScreenTest {

    @Test
    fun theRecordsScreenListsTheAccountsRecordingsAndDeletesOne() {
        RecordsScreenEnv.aliceRecordsTheEveningNews()
        RecordsScreenEnv.openRecords()
        // 30 of Alice's 300 minutes are taken.
        waitFor(app.getString(R.string.record_quota_minutes).format("4h 30min", "5h"))
        // Nothing is recorded yet: once loaded, the first tab says so; the evening news is to come.
        waitFor(app.getString(R.string.records_empty_message))
        click(app.getString(R.string.records_tab_scheduled))
        assertTrue(texts().toString(), waitUntil { texts().any { it.startsWith("Evening News") } })

        assertEquals(1, npvr.recordingsOf("token-alice-app").size)
        // Its remove button, then OK in the confirmation dialog.
        click(app.getString(R.string.tertiary_icon_description))
        waitFor(app.getString(R.string.records_delete_title))
        click(app.getString(android.R.string.ok))

        assertTrue(waitUntil { npvr.recordingsOf("token-alice-app").isEmpty() })
        assertTrue(texts().toString(), waitUntil { texts().none { it.startsWith("Evening News") } })
    }

    @Test
    fun aScheduledRecordingsRowOpensItsActionsWhichChangeItsMargins() {
        RecordsScreenEnv.aliceRecordsTheEveningNews()
        val (_, end) = npvr.broadcastTimes("b-news-2000")
        RecordsScreenEnv.openRecords()
        waitFor(app.getString(R.string.records_empty_message))
        click(app.getString(R.string.records_tab_scheduled))
        assertTrue(texts().toString(), waitUntil { texts().any { it.startsWith("Evening News") } })

        click(texts().first { it.startsWith("Evening News") })
        RecordSheets.click(RecordSheets.shown(RecordSheets.awaitDialog(), app.getString(R.string.label_update)))
        val update = RecordSheets.awaitDialog { it.findViewById<View>(R.id.record_update_dialog_margin_end) != null }
        RecordSheets.pickMargin(update.findViewById<View>(R.id.record_update_dialog_margin_end)!!, "+ 20")
        RecordSheets.click(update.findViewById<View>(R.id.record_update_dialog_save_btn)!!)
        assertTrue(waitUntil { npvr.recordingsOf("token-alice-app").single().subscriberEnd == end + 20 * 60_000L })
    }
}
