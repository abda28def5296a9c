package listener

import app.ui.ActionSheetCallback
import ci.RecordProgramAction

/**
 * Told of the action the user picks in a recording's action sheet
 * (app.recordaction.ui.RecordActionBottomDialog), and, as every action sheet's callback, of its
 * dismissal.
 */
interface RecordActionBottomDialogListener : ActionSheetCallback {

    fun onActionSelected(action: RecordProgramAction)
}
