package app.content.viewmodel

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.record.RecordViewModel
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.record.model.Record

/**
 * Base of the detail screens (content, record): the dialogs they show over themselves, and the
 * recording a screen asks to keep.
 */
abstract class RecordBaseFragment : Fragment() {

    /** Told of the recording once the recordings service has kept it. */
    interface RecordCallback {
        fun onResult(record: Record)
    }

    /** Whether the screen holds the user while one of its dialogs is open (a subclass says when). */
    open fun isDialogAllowed(): Boolean = false

    /** Whether one of the dialogs this screen opened over itself is showing. */
    fun isDialogShowing(): Boolean =
        childFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true }

    /** Asks the recordings service to keep [record]; [callback] gets the kept recording. */
    fun keepRecord(record: Record, callback: RecordCallback) {
        val recordViewModel = ViewModelProvider(this, RecordViewModel.factory)[RecordViewModel::class.java]
        recordViewModel.fetchRecord(record).observe(viewLifecycleOwner) { result ->
            if (result is DataResult.Success) {
                callback.onResult(result.result)
            }
        }
    }
}
