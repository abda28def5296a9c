/*
 * Shows an action sheet for one recording. onViewCreated reads the Record and a boolean flag from
 * the arguments. It fills the title and a subtitle with the day, time range and, for finished
 * recordings, an expiry line. The header names the record status. The actions that RecordViewModel
 * emits for the record become clickable rows. Choosing a row reports the action to the listener
 * and closes the sheet. Build the sheet with newInstance so the arguments that onViewCreated
 * requires are present.
 */
package app.recordaction.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import app.base.R
import app.extension.StringExtension.capitalize
import app.extension.formatTime
import app.extension.getTimeBeforeStartLabel
import app.extension.isToday
import app.extension.isTomorrow
import app.extension.setGone
import app.extension.setVisible
import app.playback.state.RecordStatus
import ci.RecordProgramAction
import app.record.RecordViewModel
import app.recordcreate.RecordCreateDialogComposables
import app.ui.ActionSheetFragment
import com.dalrera.android.tv.record.model.Record
import listener.RecordActionBottomDialogListener
import org.slf4j.LoggerFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The listener defaults to null; with no listener, choosing an action only dismisses the sheet.
 */
class RecordActionBottomDialog(private var listener: RecordActionBottomDialogListener? = null) : ActionSheetFragment(listener) {

    private var titleView2: TextView? = null
    private var actionsView: TextView? = null
    lateinit var record: Record
    /**
     * Comes from the kbb_sgrf argument, is true when that argument is absent, and is passed to the
     * view model together with the record.
     */
    private var flagEnabled = false

    private val viewModel by viewModels<RecordViewModel> { RecordViewModel.factory }

    private fun showActions(actions: List<RecordProgramAction>) {
        // The label is only shown when there is no action to offer
        if (actions.isEmpty()) {
            actionsView?.setVisible()
        } else {
            actionsView?.setGone()
            // Each action becomes one row, and that row's click hands the same action to
            // onActionClicked.
            actions.forEach {
                addAction(
                    icon = it.iconResId,
                    label = getString(it.labelResId),
                    onClickListener = { v -> onActionClicked(it, v) },
                    iconPadding = it.iconPaddingResId
                )
            }
        }
    }

    /**
     * Notifies the listener before dismissing, and the view argument is not used.
     */
    private fun onActionClicked(action: RecordProgramAction, v: View) {
        listener?.onActionSelected(action)
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.record_action_bottom_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView2 = view.findViewById(R.id.record_action_title)
        actionsView = view.findViewById(R.id.record_action_empty)
        // The !! throws when the arguments or the kbp_r Record are missing, which is why the sheet
        // has to come from newInstance.
        record = arguments?.let { BundleCompat.getParcelable(it, "kbp_r", Record::class.java) }!!
        flagEnabled = arguments?.getBoolean("kbb_sgrf", true) ?: true


        // The actions are observed with the view's lifecycle owner and are rendered by
        // showActions.
        viewModel.getRecordActions(record, flagEnabled).observe(viewLifecycleOwner, ::showActions)

        val recordBeginCalendar = Calendar.getInstance()
        recordBeginCalendar.timeInMillis = record.beginTimestamp
        var title = record.title

        // A subtitle is appended after a slash; for example, "News" and "Evening" give "News /
        // Evening".
        record.subtitle?.apply { title += " / $this" }

        titleView2?.text = title

        // Today and tomorrow get a word, and any other day shows the full weekday name, then
        // day/month/two-digit year, capitalized.
        val relativeDay = when {
            recordBeginCalendar.isToday() -> getString(R.string.today)
            recordBeginCalendar.isTomorrow() -> getString(R.string.tomorrow)
            else -> SimpleDateFormat("EEEE dd/MM/yy", Locale.getDefault()).format(record.beginTimestamp).capitalize()
        }
        // The day label is followed by the begin and end times, formatted into the
        // record_time_range string.
        var subtitle = "$relativeDay ${getString(R.string.record_time_range, record.beginTimestamp.formatTime(), record.endTimestamp.formatTime())}"

        // Only terminated records get a second line. It is a no-expiration note when
        // expireTimestamp is null, otherwise the getTimeBeforeStartLabel text when that is
        // non-null.
        if (record.status == RecordStatus.TERMINATED) {
            if (record.expireTimestamp == null) {
                subtitle += "\n${getString(R.string.record_no_expiration)}"
            } else {
                record.getTimeBeforeStartLabel(requireContext())?.let { subtitle += "\n$it" }
            }
        }

        setSubtitle(subtitle)

        // The header title names the status, and any other status leaves it unset.
        when (record.status) {
            RecordStatus.SCHEDULED -> setTitle(getString(R.string.record_status_scheduled))
            RecordStatus.RECORDING -> setTitle(getString(R.string.record_status_recording))
            RecordStatus.TERMINATED -> setTitle(getString(R.string.record_status_terminated))
            else -> {}
        }

        view.findViewById<ComposeView>(R.id.record_action_compose)?.apply {
            // The Compose area shows a lambda from RecordCreateDialogComposables, cast to a plain
            // composable.
            setContent(RecordCreateDialogComposables.lambda3 as @Composable () -> Unit)
        }
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(RecordActionBottomDialog::class.java)

        fun newInstance(
            record: Record,
            recordActionBottomDialogListener: RecordActionBottomDialogListener,
            flaggingEnabled: Boolean
        ): RecordActionBottomDialog {
            // Passes the listener to the constructor and stores the record and flag under the keys
            // that onViewCreated reads back.
            return RecordActionBottomDialog(recordActionBottomDialogListener).apply {
                arguments = Bundle().also {
                    it.putParcelable("kbp_r", record)
                    it.putBoolean("kbb_sgrf", flaggingEnabled)
                }
            }
        }
    }
}
