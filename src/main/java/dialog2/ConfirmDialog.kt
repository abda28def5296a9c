/*
 * Builds a confirmation dialog with an optional title, an optional remote icon, a message and one
 * or two buttons. Instances come only from the companion factory methods, which decide which
 * texts, icon and cancel button apply; onCreate then binds those values into the inflated layout.
 * A button click dismisses the dialog before notifying the listener. The same listener also
 * receives system cancel events, but only if setListener ran before onCreate, because onCreate
 * registers it just once; button callbacks read the listener at click time instead.
 */
package dialog2

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import app.base.ResourceIdsGroupW
import app.base.ResourceIdsGroupY

import app.extension.setGone
import app.extension.setVisible

import com.bumptech.glide.Glide

/**
 * The constructor is private, so the factories below fix the valid combinations; okText and
 * cancelText are plain parameters turned into non-null fields further down.
 */
class ConfirmDialog private constructor(
    context: Context,
    private var title: String,
    private var message: String,
    okText: String? = null,
    cancelText: String? = null,
    private var iconUrl: String? = null,
    private var showCancelButton: Boolean
) : Dialog(context) {

    companion object ConfirmDialogFactory {

        /**
         * A null cancelText leaves the layout's own cancel label in place.
         */
        fun createWithOkAndCancel(
            context: Context,
            title: String,
            message: String,
            okText: String,
            cancelText: String?
        ): ConfirmDialog {
            return ConfirmDialog(context, title, message, okText, cancelText, showCancelButton = true)
        }

        /**
         * With no okText, the OK button keeps the layout's default label, and the cancel button is
         * hidden.
         */
        fun createMessageOnly(context: Context, title: String, message: String): ConfirmDialog {
            return ConfirmDialog(context, title, message, showCancelButton = false)
        }

        fun createWithOk(context: Context, title: String, message: String, okText: String): ConfirmDialog {
            return ConfirmDialog(context, title, message, okText = okText, showCancelButton = false)
        }

        /**
         * Passing an empty title makes onCreate hide the title view, so only the icon and message
         * show.
         */
        fun createWithIcon(context: Context, iconUrl: String, message: String): ConfirmDialog {
            return ConfirmDialog(context, "", message, iconUrl = iconUrl, showCancelButton = false)
        }
    }

    /**
     * Null becomes the empty string, which onCreate treats as "keep the layout's label".
     */
    private var okText: String = okText ?: ""
    private var cancelText: String = cancelText ?: ""

    private var listener: ConfirmDialogListener? = null

    fun setListener(onOkDialogButtonClickListener: ConfirmDialogListener) {
        listener = onOkDialogButtonClickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hide title bar of dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(ResourceIdsGroupY.dialog_confirm)
        val titleTextView = findViewById<TextView>(ResourceIdsGroupW.confirm_dialog_title)!!
        if (title.isNotEmpty()) {
            titleTextView.text = title
        } else {
            titleTextView.setGone()
        }

        iconUrl?.let {
            val iconImageView = findViewById<ImageView>(ResourceIdsGroupW.confirm_dialog_icon)!!
            Glide.with(context).load(it).into(iconImageView)
            iconImageView.setVisible()
        }

        val messageTextView = findViewById<TextView>(ResourceIdsGroupW.confirm_dialog_message)!!
        messageTextView.text = message

        val okButton = findViewById<Button>(ResourceIdsGroupW.confirm_dialog_ok_button)!!
        val cancelButton = findViewById<Button>(ResourceIdsGroupW.confirm_dialog_cancel_button)!!

        if (okText.isNotEmpty()) {
            okButton.text = okText
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.text = cancelText
        }

        // The cancel button is only hidden; its click listener is still attached below.
        if (!showCancelButton) {
            cancelButton.setGone()
        }
        okButton.setOnClickListener {
            dismissThenOk()
        }
        cancelButton.setOnClickListener {
            dismissThenCancel()
        }

        // This runs inside onCreate, so a listener set after the dialog is first created never
        // receives back-press or outside-touch cancels.
        setOnCancelListener(listener)
    }

    /**
     * dismiss() does not fire the cancel listener, so an OK click reaches onOkClicked only, never
     * onCancel.
     */
    private fun dismissThenOk() {
        dismiss()
        listener?.onOkClicked()
    }

    private fun dismissThenCancel() {
        dismiss()
        listener?.onCancelClicked()
    }

    /**
     * Every method has an empty default, so implementers override only the events they need.
     */
    interface ConfirmDialogListener : DialogInterface.OnCancelListener {

        fun onOkClicked() { }
        fun onCancelClicked() { }
        override fun onCancel(dialog: DialogInterface?) { }
    }
}
