/*
 * Shows a dialog where the user picks a start or end margin step from a number wheel, then
 * confirms or cancels. The mode and the initial step live in the fragment arguments. The step list
 * comes from the activity-scoped RecordViewModel, and each emission rebinds the wheel through
 * bindMarginSteps and setupPicker. Wheel changes go through an IndexListener that refreshes the
 * title and stores the chosen step in selectedValue. Confirm reports that step to the
 * TimePickerListener, may also call the view model depending on the checkbox, then dismisses.
 * onDetach clears the listener, so it must be set again after a reattach.
 */
package app.offers.picker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.base.AppStyles
import app.base.ResourceIds
import app.base.ResourceIdsGroupW
import app.base.R
import app.playback.state.MarginSteps
import org.slf4j.LoggerFactory
import app.record.IndexListener
import app.record.Margins
import app.record.RecordViewModel

/**
 * Dialog to select a start or an end margin step.
 *
 * @property pickerMode Is this dialog a start or an end-margin selection ?
 * @property selectedStep Value currently selected.
 */
class MarginStepPickerDialog() : DialogFragment() {

    /**
     * The mode and the step are kept in the arguments, so the fragment manager recreates the
     * dialog with them.
     */
    constructor(pickerMode: PickerMode, selectedStep: Int) : this() {
        arguments = Bundle().apply {
            putString(ARG_PICKER_MODE, pickerMode.name)
            putInt(ARG_SELECTED_STEP, selectedStep)
        }
    }

    /**
     * Read from the arguments on each access; this throws if the dialog has no arguments or if the
     * stored name is not a PickerMode constant.
     */
    private val pickerMode: PickerMode get() = PickerMode.valueOf(requireArguments().getString(ARG_PICKER_MODE)!!)
    /**
     * Falls back to 0 if the key is absent.
     */
    private val selectedStep: Int get() = requireArguments().getInt(ARG_SELECTED_STEP)

    companion object {
        private val LOG = LoggerFactory.getLogger(MarginStepPickerDialog::class.java)
        private const val ARG_PICKER_MODE = "picker_mode"
        private const val ARG_SELECTED_STEP = "selected_step"
    }

    /**
     * Picker mode.
     */
    enum class PickerMode {
        /**
         * Start-margin selector.
         */
        PICKER_MODE_START_TIME,

        /**
         * End-margin selector.
         */
        PICKER_MODE_END_TIME
    }

    /**
     * Listener used to report selection
     */
    private var listener: TimePickerListener? = null

    /**
     * Result value selected by the user
     */
    private var selectedValue: Int? = null

    /**
     * Actual View for picker.
     */
    private var picker: NumberPicker? = null

    /**
     * Title of this dialog, depending on selection value.
     */
    private var titleView: TextView? = null

    /**
     * Scoped to the activity, so this dialog gets the same RecordViewModel instance as other
     * fragments that use the activity as owner.
     */
    private val viewModel: RecordViewModel by viewModels(
        ownerProducer = {
            requireActivity()
        },
        factoryProducer = {
            RecordViewModel.factory
        }
    )

    /**
     * One instance is registered on each view creation; every emitted MarginSteps rebinds the
     * wheel.
     */
    private val observer = Observer { marginSteps: MarginSteps -> bindMarginSteps(marginSteps) }

    /**
     * Sets the listener that receives the selected margin step.
     *
     * @param listener instance
     */
    fun setListener(listener: TimePickerListener?) {
        this.listener = listener
    }

    //region LifeCycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // STYLE_NO_TITLE drops the framework title bar; the layout's own titleView shows the
        // current label instead.
        setStyle(STYLE_NO_TITLE, AppStyles.margin_picker_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_margin_step_picker, container, false)
    }

    override fun onDetach() {
        super.onDetach()

        // Drops the host reference; a later confirm reports to nobody until setListener is called
        // again.
        this.listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // region Views initialization
        val stopAtStartSwitch = view.findViewById<CheckBox>(ResourceIdsGroupW.margin_picker_checkbox)!!
        picker = view.findViewById(ResourceIdsGroupW.margin_picker_number_picker)
        titleView = view.findViewById(ResourceIdsGroupW.margin_picker_title)

        // Initialize by defining the observer
        viewModel.getRecordingsCount().observe(viewLifecycleOwner, observer)

        // checkbox label
        view.findViewById<TextView>(ResourceIdsGroupW.margin_picker_checkbox_label)!!
            .setOnClickListener { v ->
                toggleCheckBox(stopAtStartSwitch, v)
            }

        // cancel
        view.findViewById<Button>(ResourceIdsGroupW.margin_picker_cancel)!!
            .setOnClickListener { v -> onCancelClicked(v) }

        // confirm
        view.findViewById<Button>(ResourceIdsGroupW.margin_picker_confirm)!!
            .setOnClickListener { v -> onConfirmClicked(stopAtStartSwitch, v) }
    }

    //endregion

    private fun bindMarginSteps(marginSteps: MarginSteps) {
        // Both branches differ only in the step list used and in whether labels come from
        // formatAllMinus or formatAllPlus; the listener body is the same.
        when (pickerMode) {
            PickerMode.PICKER_MODE_START_TIME -> {
                val pickerValues = Margins.formatAllMinus(marginSteps.startSteps)
                setupPicker(
                    picker!!,
                    marginSteps.startSteps,
                    pickerValues,
                    selectedStep,
                    object : IndexListener {
                        // Receives the step value, not the wheel index. updateTitle reads the
                        // label at the wheel's current position, and selectedValue keeps the step
                        // for confirm.
                        override fun onSelect(i: Int) {
                            updateTitle()
                            selectedValue = i
                        }
                    }
                )
            }

            PickerMode.PICKER_MODE_END_TIME -> {
                val pickerValues = Margins.formatAllPlus(marginSteps.endSteps)
                setupPicker(
                    picker!!,
                    marginSteps.endSteps,
                    pickerValues,
                    selectedStep,
                    object : IndexListener {
                        override fun onSelect(i: Int) {
                            updateTitle()
                            selectedValue = i
                        }
                    }
                )
            }
        }
    }

    private fun setupPicker(
        picker: NumberPicker,
        values: List<Int>,
        labels: Array<String>,
        step: Int,
        listener: IndexListener
    ) {
        // Wheel indices 0..size-1 stand for the steps, and the labels replace the numbers shown.
        // For example, steps [0, 5, 10] with step 5 give maxValue 2 and wheel value 1.
        picker.setWrapSelectorWheel(false)
        picker.minValue = 0
        picker.maxValue = values.size - 1
        picker.displayedValues = labels
        // Each rebind resets the wheel to the argument step, not to the user's last choice.
        picker.value = values.indexOf(step)
        picker.invalidate()
        // Maps each new index back to its step before notifying the listener.
        picker.setOnValueChangedListener { picker: NumberPicker, oldVal: Int, newVal: Int ->
            onPickerValueChanged(listener, values, picker, oldVal, newVal)
        }
        // Shows the initial label in the title and records the initial step before any scroll.
        listener.onSelect(values[picker.value])
    }

    private fun onPickerValueChanged(
        listener: IndexListener,
        values: List<Int>,
        picker: NumberPicker,
        oldVal: Int,
        newVal: Int
    ) {
        // newVal is an index within 0..maxValue, so values[newVal] is the step shown at that
        // position.
        listener.onSelect(values[newVal])
    }

    private fun toggleCheckBox(checkBox: CheckBox, v: View) {
        // Lets a tap on the label flip the checkbox as well.
        checkBox.isChecked = !checkBox.isChecked
    }

    private fun onCancelClicked(v: View) {
        dismiss()
    }

    private fun onConfirmClicked(checkBox: CheckBox, v: View) {
        // selectedValue is set when the wheel is bound and on each wheel change. If no steps were
        // bound yet, confirm reports nothing and only dismisses.
        selectedValue?.let { value ->
            when (pickerMode) {
                // Reads selectedValue rather than the wheel, so the reported step is the one last
                // delivered through onSelect.
                PickerMode.PICKER_MODE_START_TIME -> {
                    listener?.onStartMarginPicked(value)
                    // When checked, the same step also goes to the view model on top of the
                    // listener callback.
                    if(checkBox.isChecked) {
                        viewModel.stopRecording(value)
                    }
                }

                PickerMode.PICKER_MODE_END_TIME -> {
                    listener?.onEndMarginPicked(value)
                    if(checkBox.isChecked) {
                        viewModel.startRecording(value)
                    }
                }
            }
        }
        dismiss() // Always dismiss the dialog
    }

    private fun updateTitle() {

        // Skipped until onViewCreated has looked up both views.
        if (picker != null && titleView != null) {
            val pickerValues = picker!!.displayedValues
            val pickerValue = picker!!.value

            val cancelMsg = getString(ResourceIds.margin_picker_title)
            // Fills the resource's format string with the label at the wheel's current index; for
            // example, index 1 of labels [a, b, c] shows b.
            val textToShow = String.format(cancelMsg, pickerValues[pickerValue])
            titleView!!.text = textToShow
        }
    }
}
