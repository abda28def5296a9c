/*
 * A bottom sheet that lets the user change the start and end margins of a scheduled recording and
 * then submit the change. onViewCreated reads an UpdateRecordDto and a flag from the arguments,
 * wires the margin and save buttons, and fills the time, channel and summary views. Each margin
 * chosen in MarginStepPickerDialog is written straight into the DTO, and the margin label and
 * summary are redrawn. Saving passes that same DTO to the activity-scoped DashboardViewModel and
 * observes the result. On success a notification is posted, on failure a ConfirmDialog is shown,
 * and in both cases the sheet dismisses itself.
 */
package app.dashboard

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.core.DateUtils
import app.record.Margins
import app.util.ErrorMessageMapper
import app.extension.StringExtension.fromHtmlSafe
import app.extension.getColorImageUrlForContext
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setStrikeThrough
import app.extension.setVisible
import app.offers.R
import app.offers.picker.MarginStepPickerDialog
import app.offers.picker.TimePickerListener
import app.ui.binding.RecordUpdateDialogBinding
import app.ui.sheet.BottomSheetFragment
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.bumptech.glide.Glide
import com.welvelia.android.gen8.core.app.record.dto.UpdateRecordDto
import dialog2.ConfirmDialog
import dialog2.ConfirmDialog.ConfirmDialogListener
import org.slf4j.LoggerFactory
import notification.NotificationActionListener
import notification.NotificationConfig
import java.util.Calendar

class RecordUpdateDialog : BottomSheetFragment() {

    companion object {

        /**
         * disableConflict is stored under BKB_CGTR and read back as startEditable. That flag
         * decides whether the success notification carries an action and whether the error dialog
         * offers a Cancel button that calls listener.onConfirm.
         */
        fun newInstance(updateRecordDto: UpdateRecordDto, disableConflict: Boolean = false): RecordUpdateDialog {
            return RecordUpdateDialog().apply {
                arguments = Bundle().apply {
                    putParcelable(BKP_DTO, updateRecordDto)
                    putBoolean(BKB_CGTR, disableConflict)
                }
            }
        }

        private const val BKP_DTO = "bkp_dto"
        private const val BKB_CGTR = "bkb.cgtr"

        private val logger = LoggerFactory.getLogger(RecordUpdateDialog::class.java)
    }

    /**
     * The ViewModel is scoped to the hosting activity, so this sheet shares its instance with
     * other fragments of that activity; FACTORY builds it on first use.
     */
    private val viewModel: DashboardViewModel by viewModels(
        ownerProducer = { requireActivity() }
    ) { DashboardViewModel.FACTORY }

    private var binding: RecordUpdateDialogBinding? = null
    /**
     * Throws if called before onCreateView or after onDestroyView, because binding is null outside
     * that span.
     */
    private fun getBinding() = binding!!

    /**
     * Set in onViewCreated and then mutated in place by the picker callbacks; the mutated object
     * is what submitUpdate sends.
     */
    private lateinit var updateRecordDto: UpdateRecordDto
    private var channel: Channel? = null
    private var startEditable: Boolean = false

    /**
     * Set by the host; it is called only through onConfirm, from the success notification action
     * or the error dialog's Cancel button.
     */
    var listener: RecordUpdateListener? = null

    /**
     * The summary is redrawn after either margin changes, because its start and end times both
     * depend on the margins.
     */
    private val timePickerListener: TimePickerListener = object : TimePickerListener {

        override fun onStartMarginPicked(value: Int) {
            updateRecordDto.startMargin = value
            refreshStartMargin()
            refreshSummary()
        }

        override fun onEndMarginPicked(value: Int) {
            updateRecordDto.endMargin = value
            refreshEndMargin()
            refreshSummary()
        }
    }

    /**
     * Forwards every emitted result to onResult, which always ends by dismissing the sheet.
     */
    private val resultObserver: Observer<DataResult<*>> = Observer {
        onResult(it)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RecordUpdateDialogBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    /**
     * Click listeners are cleared before binding is nulled; any getBinding call after this throws.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        getBinding().recordUpdateDialogMarginStart.setOnClickListener(null)
        getBinding().recordUpdateDialogMarginEnd.setOnClickListener(null)
        getBinding().recordUpdateDialogSaveBtn.setOnClickListener(null)
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val extras = arguments
        // The !! makes a missing DTO argument crash here; newInstance always supplies one.
        this@RecordUpdateDialog.updateRecordDto = (extras?.let { BundleCompat.getParcelable(it, BKP_DTO, UpdateRecordDto::class.java) })!!
        // A missing flag is treated as false.
        this@RecordUpdateDialog.startEditable = extras?.getBoolean(BKB_CGTR) ?: false

        getBinding().recordUpdateDialogSaveBtn.setOnClickListener { view -> onSaveClick(view) }
        getBinding().recordUpdateDialogMarginStart.setStrikeThrough()
        getBinding().recordUpdateDialogMarginEnd.setStrikeThrough()
        getBinding().recordUpdateDialogMarginStart.setOnClickListener { view -> onStartTimeClick(view) }
        getBinding().recordUpdateDialogMarginEnd.setOnClickListener { view -> onEndTimeClick(view) }
        // These labels show the program's own start and end times, without margins.
        getBinding().recordUpdateDialogProgramStartTimeNotClickable.text = DateUtils.formatHour(updateRecordDto.startDateMs, "HH 'h' mm")
        getBinding().recordUpdateDialogProgramEndTime.text = DateUtils.formatHour(updateRecordDto.endDateMs, "HH 'h' mm")

        // Visibility is decided once, from the clock at view creation, and is not re-evaluated
        // while the sheet stays open.
        updateVisibility()

        refreshStartMargin()
        refreshEndMargin()

        loadChannel()
        refreshSummary()

        getBinding().recordUpdateDialogComposeView.setContent {
            RecordUpdateDialogContent()
        }
    }

    /**
     * When the current time lies inside the program window, the start title, start time and start
     * margin button are hidden, so only the end margin stays editable.
     */
    private fun updateVisibility() {
        if (isWithinRecordWindow()) {
            getBinding().recordUpdateDialogStartTitle.setGone()
            getBinding().recordUpdateDialogProgramStartTimeNotClickable.setGone()
            getBinding().recordUpdateDialogMarginStart.setGone()
        } else {
            getBinding().recordUpdateDialogStartTitle.setVisible()
            getBinding().recordUpdateDialogProgramStartTimeNotClickable.setVisible()
            getBinding().recordUpdateDialogMarginStart.setVisible()
        }
    }


    private fun refreshStartMargin() {
        this@RecordUpdateDialog.updateStartMargin()
    }

    private fun updateStartMargin() {
        // The start margin goes through Margins.formatMinus and the end margin through
        // Margins.formatPlus, and both fill the same record_margin_text template.
        val text: String = String.format(this.getString(R.string.record_margin_text), Margins.formatMinus(updateRecordDto.startMargin))
        this@RecordUpdateDialog.getBinding().recordUpdateDialogMarginStart.text = text
    }

    private fun refreshEndMargin() {
        this@RecordUpdateDialog.updateEndMargin()
    }

    private fun updateEndMargin() {
        val text: String = String.format(this.getString(R.string.record_margin_text), Margins.formatPlus(updateRecordDto.endMargin))
        this@RecordUpdateDialog.getBinding().recordUpdateDialogMarginEnd.text = text
    }

    private fun refreshSummary() {
        this@RecordUpdateDialog.updateSummary()
    }

    /**
     * The summary uses the effective window: a start limited by computeStartLimit, and an end
     * extended by the end margin.
     */
    private fun updateSummary() {
        val realStartDateMs: Long = computeStartLimit()
        // Minutes are converted to milliseconds; for example, an end margin of 10 adds 600000 ms
        // to endDateMs.
        val realEndDateMs: Long = (updateRecordDto.endDateMs + (updateRecordDto.endMargin * 60000L))

        getBinding().recordUpdateDialogSummary.text = this
            .getString(
                R.string.recording_confirmation_text,
                updateRecordDto.title,
                DateUtils.formatShortDate(requireContext(), realStartDateMs),
                DateUtils.formatDateLabel(requireContext(), realStartDateMs, realEndDateMs)
            )
            .fromHtmlSafe()
    }

    private fun onStartTimeClick(view: View) {
        // The picker opens preselected on the current margin. Both pickers share one fragment tag
        // and report back through the same timePickerListener.
        val dialog: MarginStepPickerDialog = MarginStepPickerDialog(MarginStepPickerDialog.PickerMode.PICKER_MODE_START_TIME, updateRecordDto.startMargin)
        dialog.setListener(timePickerListener)
        dialog.show(childFragmentManager, MarginStepPickerDialog::class.java.simpleName)
    }

    private fun onEndTimeClick(view: View) {
        val dialog: MarginStepPickerDialog = MarginStepPickerDialog(MarginStepPickerDialog.PickerMode.PICKER_MODE_END_TIME, updateRecordDto.endMargin)
        dialog.setListener(timePickerListener)
        dialog.show(childFragmentManager, MarginStepPickerDialog::class.java.simpleName)
    }

    private fun onSaveClick(view: View) {
        submitUpdate()
    }

    /**
     * Hiding the save button and showing progress stops a second submit while the request runs.
     * Nothing restores them, because onResult dismisses the sheet.
     */
    private fun submitUpdate() {
        // disable user interaction
        getBinding().recordUpdateDialogSaveBtn.setInvisible()
        getBinding().recordUpdateDialogProgress.setVisible()

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so onResult
        // never touches a null binding.
        viewModel.updateRecord(requireContext(), updateRecordDto).observe(this.viewLifecycleOwner, resultObserver)
    }

    private fun loadChannel() {
        // The channel is looked up by the DTO's epgId; if none is found, the logo and name views
        // keep their layout defaults.
        this@RecordUpdateDialog.channel = this@RecordUpdateDialog.viewModel.getChannel(this@RecordUpdateDialog.updateRecordDto.epgId)

        this@RecordUpdateDialog.channel?.let {
            val imageUrl: String? = it.getColorImageUrlForContext(requireContext())
            // Glide is asked to load the logo only when the channel yields a colour image URL for
            // this context.
            if (imageUrl != null) {
                Glide.with(requireContext()).load(imageUrl).into(this@RecordUpdateDialog.getBinding().recordUpdateDialogChannelLogo)
            }

            getBinding().recordUpdateDialogChannelName.text = it.title
        }
    }

    private fun onResult(dataResult: DataResult<*>) {
        // A Failure's error is cast to DataError and mapped to a user message; an empty result
        // falls back in showDialog.
        when (dataResult) {
            is DataResult.Failure<*> -> showDialog(this.getString(R.string.record_update_error_title), ErrorMessageMapper.getErrorMessage(dataResult.error as DataError<*>))
            is DataResult.Success<*> -> {
                this@RecordUpdateDialog.viewModel.addNotification(
                    NotificationConfig()
                        .setTitle(this.getString(R.string.confirmation))
                        .setSmallIconAndColor(R.color.notification_color, R.drawable.ic_notification)
                        .apply {
                            // Only when startEditable is set does the notification get a
                            // description, a size setting and an action listener; action 1 then
                            // calls listener.onConfirm.
                            if (startEditable) {
                                setDescription(this@RecordUpdateDialog.getString(R.string.recording_action_text))
                                    .setSize(R.drawable.small_start, 1)
                                    .setListener(object : NotificationActionListener {
                                        override fun onAction(action: Int) {
                                            if (action == 1) {
                                                this@RecordUpdateDialog.listener?.onConfirm()
                                            }
                                        }
                                    })
                            }
                        }
                )
            }
        }

        // Runs for both outcomes, so the sheet closes and only the notification or the
        // ConfirmDialog remains.
        this@RecordUpdateDialog.dismiss()
    }

    /**
     * Returns the recording start minus the start margin, but never earlier than now. For example,
     * a 20:00 start with a 5-minute margin gives 19:55; if it is already 19:58, 19:58 is returned.
     */
    private fun computeStartLimit(): Long {
        val realStartDateMs: Long = (updateRecordDto.startDateMs - (updateRecordDto.startMargin * 60000L))
        val calendar: Calendar = Calendar.getInstance()
        return if (realStartDateMs > calendar.timeInMillis) realStartDateMs else calendar.timeInMillis
    }

    private fun showDialog(dialogTitle: String, message: String?) {
        // A null or empty mapped message is replaced by the ViewModel's record label, so the
        // dialog always has text.
        val message = if (TextUtils.isEmpty(message)) this@RecordUpdateDialog.viewModel.getRecordLabel(requireContext()) else message!!

        val dialog: ConfirmDialog =
            if (!startEditable) {
                ConfirmDialog.createWithOk(
                    requireContext(),
                    dialogTitle,
                    message,
                    getString(R.string.ui_information_button_ok)
                )
            } else {
                // In startEditable mode the dialog gets both OK and Cancel buttons; Cancel calls
                // listener.onConfirm.
                ConfirmDialog.createWithOkAndCancel(
                    requireContext(),
                    dialogTitle,
                    message,
                    getString(R.string.ui_information_button_ok),
                    getString(R.string.ui_information_button_cancel)
                ).apply {
                    setListener(object : ConfirmDialogListener {
                        override fun onCancelClicked() {
                            this@RecordUpdateDialog.listener?.onConfirm()
                        }
                    })
                }
            }

        dialog.show()
    }

    /**
     * Both bounds are inclusive, and the margins are ignored: only the program's own start and end
     * count.
     */
    private fun isWithinRecordWindow(): Boolean {
        val now: Long = Calendar.getInstance().timeInMillis
        val startMs: Long = updateRecordDto.startDateMs
        val endMs: Long = updateRecordDto.endDateMs
        return startMs <= now && now <= endMs
    }
}
