package listener

import app.browse.DownloadAction
import app.ui.ActionSheetCallback

/**
 * Told of the action the user picks in a download's action sheet
 * (com.welvelia.android.gen8.core.app.download.dialog.DownloadActionBottomDialogFragment), and,
 * as every action sheet's callback, of its dismissal.
 */
interface DownloadActionBottomDialogListener : ActionSheetCallback {

    fun onActionSelected(action: DownloadAction)
}
