/*
 * Shows a single optional message in a dialog with a transparent window background. Back press
 * cancels it, but touches outside do not. A null message hides the text view.
 */
package dialog2

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import app.base.ResourceIdsGroupW
import app.base.ResourceIdsGroupY

import app.extension.setGone
import app.extension.setVisible

class MessageDialog private constructor(context: Context, private var message: String?) : Dialog(context) {

    companion object MessageDialogFactory {

        fun create(context: Context, message: String?): MessageDialog {
            return MessageDialog(context, message)
        }
    }

    init {
        // Set in init, so the transparent background is already in place before onCreate inflates
        // the layout.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ResourceIdsGroupY.dialog_message)
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        // requireViewById throws if the layout lacks this id rather than returning null.
        val messageTextView: TextView = requireViewById(ResourceIdsGroupW.message_dialog_text)
        message?.let {
            messageTextView.text = it
            messageTextView.setVisible()
        } ?: messageTextView.setGone()
    }
}
