package app.broadcast.rail

import app.browse.Gen8BroadcastOnItem
import ci.RecordFeatureState

/**
 * Taps on the broadcast rows of BroadcastListAdapter; the error is the failure of the row's reminder state.
 */
interface ItemActionListener {
    fun onRecordClick(broadcast: Gen8BroadcastOnItem, status: RecordFeatureState)
    fun onReminderClick(broadcast: Gen8BroadcastOnItem)
    fun onCatchUpClick(broadcast: Gen8BroadcastOnItem)
    fun onErrorClick(error: Any)
}
