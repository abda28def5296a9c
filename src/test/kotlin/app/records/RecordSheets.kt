package app.records

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import app.channels.LiveJobs
import app.start.Screens
import com.welvelia.android.gen8.sfr.R
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * What the recordings' sheet tests share: the dialog on top (the creation, actions and update
 * sheets, the margin picker, the app's message dialog), its views by their text, and a margin
 * chosen in the picker as a turn of its wheel chooses it.
 */
object RecordSheets {

    /** The dialog on top once it shows and [ready] holds. */
    fun awaitDialog(ready: (Dialog) -> Boolean = { true }): Dialog {
        var dialog: Dialog? = null
        LiveJobs.await("a dialog") {
            Screens.settle(Duration.ofMillis(100))
            dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && ready(it) }
            dialog != null
        }
        return dialog!!
    }

    fun click(view: View) {
        assertTrue(view.performClick())
        Screens.settle(Duration.ofSeconds(1))
    }

    /** The view of [dialog] that shows [text], or the row holding it that takes the click. */
    fun shown(dialog: Dialog, text: String): View {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        var view = find(dialog.window!!.decorView) ?: error("no \"$text\" in ${texts(dialog)}")
        while (!view.hasOnClickListeners()) view = view.parent as? View ?: error("$text takes no click")
        return view
    }

    fun texts(dialog: Dialog): List<String> {
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(dialog.window!!.decorView)
    }

    /** Chooses [step] in the margin picker that [row] opens, as a turn of its wheel does, and confirms. */
    fun pickMargin(row: View, step: String) {
        click(row)
        val dialog = awaitDialog { (it.findViewById<NumberPicker>(R.id.margin_picker_number_picker)?.displayedValues?.size ?: 0) > 1 }
        val picker = dialog.findViewById<NumberPicker>(R.id.margin_picker_number_picker)!!
        val old = picker.value
        picker.value = picker.displayedValues.indexOf(step)
        shadowOf(picker).onValueChangeListener.onValueChange(picker, old, picker.value)
        click(dialog.findViewById<View>(R.id.margin_picker_confirm)!!)
    }
}
