/*
 * Shows a bottom sheet that confirms recording a program and lets the user adjust how many minutes
 * to record before its start and after its end. `newInstance` puts the titles and a
 * `CreateRecordDto` into the arguments, and `onViewCreated` reads them back, wires the clicks and
 * observes the view model's margins. Each emission of those margins and each value from the margin
 * pickers is written into the DTO, then the margin labels and the subtitle are redrawn. Submitting
 * can store the one-click setting, then hands the DTO to the listener and dismisses the sheet.
 */
package app.recordcreate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.core.os.BundleCompat
import androidx.fragment.app.viewModels
import app.base.BaseApplication
import app.base.ResourceIds
import app.base.ResourceIdsGroupW
import app.core.DateUtils
import app.extension.StringExtension.fromHtmlSafe
import app.extension.setGone
import app.extension.setStrikeThrough
import app.extension.setVisible
import app.offers.picker.MarginStepPickerDialog
import app.offers.picker.TimePickerListener
import app.playback.state.RecordMargins
import app.ui.binding.SettingsBinding2
import app.ui.sheet.BottomSheetFragment
import com.welvelia.android.gen8.core.app.record.dto.CreateRecordDto
import org.slf4j.LoggerFactory
import app.record.Margins
import app.record.RecordViewModel
import java.util.Calendar

/**
 * The listener comes through the constructor, not the arguments. `submit` calls it with a safe
 * call, so a null listener only dismisses the sheet.
 */
class RecordCreateDialog(
    private var recordCreateBottomDialogListener: CreateRecordListener? = null
) : BottomSheetFragment() {

    private var _binding: SettingsBinding2? = null
    /**
     * Valid only between `onCreateView` and `onDestroyView`. Reading it outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!

    private lateinit var programTitle: String
    private lateinit var channelTitle: String
    /**
     * Set in `onViewCreated`. The picker callbacks, `updateStartTime` and `applyPickedTimes` all
     * read it, so they must run after that point.
     */
    private lateinit var createRecordDto: CreateRecordDto

    private var startMillis = 0L
    private var endMillis = 0L

    /**
     * Minutes before the start and after the end. They are kept equal to the DTO's `startMargin`
     * and `endMargin` wherever either one changes.
     */
    private var startOffset = 0
    private var endOffset = 0
    /**
     * Starts collapsed. Each click on the header or the close button flips it.
     */
    private var marginExpanded = false

    /**
     * Scoped to the activity, so this sheet shares one `RecordViewModel` instance with other
     * fragments of the same activity.
     */
    private val viewModel: RecordViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { RecordViewModel.factory }
    )

    /**
     * Both callbacks write the DTO, the offset and the label in that order. The end callback also
     * calls `updateStartTime` because the subtitle it redraws includes the end margin.
     */
    private val timePickerListener = object : TimePickerListener {
        override fun onStartMarginPicked(offsetMinutes: Int) {
            createRecordDto.startMargin = offsetMinutes
            startOffset = offsetMinutes
            updateStartOffsetLabel()
            updateStartTime()
        }

        override fun onEndMarginPicked(offsetMinutes: Int) {
            createRecordDto.endMargin = offsetMinutes
            endOffset = offsetMinutes
            updateEndOffsetLabel()
            updateStartTime()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = SettingsBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the listener so the sheet keeps no reference to it once the view is gone.
        recordCreateBottomDialogListener = null
        binding.headerText.setOnClickListener(null)
        binding.closeButton.setOnClickListener(null)
        binding.recordCreateDialogMarginStart.setOnClickListener(null)
        binding.recordCreateDialogMarginEnd.setOnClickListener(null)
        binding.saveButton.setOnClickListener(null)
        // Cleared last, because the listener resets above still go through `binding`.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments or keys give empty titles.
        programTitle = arguments?.getString("bks_program_title", "") ?: ""
        channelTitle = arguments?.getString("bks_channel_title", "") ?: ""
        // The DTO is required. If the arguments lack it, `!!` throws a NullPointerException.
        createRecordDto = arguments?.let {
            BundleCompat.getParcelable(it, "bkp_dto", CreateRecordDto::class.java)
        }!!

        startMillis = createRecordDto.programStartTs
        endMillis = createRecordDto.programEndTs

        // The close button and the header text both toggle the margin panel. Neither one dismisses
        // the sheet.
        binding.closeButton.setOnClickListener { onTitleBarLeftButtonClick(it) }
        binding.headerText.setOnClickListener { onTitleBarMiddleButtonClick(it) }
        updateMarginLayout()
        binding.saveButton.setOnClickListener { onSubmitClicked(it) }

        binding.recordCreateDialogMarginStart.setStrikeThrough()
        binding.recordCreateDialogMarginEnd.setStrikeThrough()

        bindClickListeners()
        binding.versionText.setOnClickListener { toggleCheckbox(it) }
        binding.footerText.setOnClickListener { toggleCheckboxFromLabel(it) }

        // The quoted 'h' is a literal, so a time like 20:30 shows as "20h30".
        binding.secondaryText.text = DateUtils.formatHour(createRecordDto.programStartTs, "HH'h'mm")
        binding.primaryText.text = DateUtils.formatHour(createRecordDto.programEndTs, "HH'h'mm")

        updateStartMargin()

        // Every emission resets the DTO's dates and margins, so a later emission overwrites
        // margins the user already picked.
        viewModel.getSpaceQuota().observe(viewLifecycleOwner) { quota ->
            applyPickedTimes(quota)
        }
        // Draws the subtitle right away from the DTO's current values, before any margins arrive.
        updateStartTime()

        binding.composeView.setContent(RecordCreateDialogComposables.lambda3 as @Composable () -> Unit)
    }

    /**
     * This only hides the start margin control. Nothing in this class shows it again.
     */
    private fun updateStartMargin() {
        if (isNowInRange()) {
            binding.recordCreateDialogMarginStart.setGone()
        }
    }

    private fun bindClickListeners() {
        binding.recordCreateDialogMarginStart.setOnClickListener { onStartTimeClicked(it) }
        binding.recordCreateDialogMarginEnd.setOnClickListener { onEndTimeClicked(it) }
    }

    /**
     * The picker opens at the current offset and reports its result through `timePickerListener`.
     */
    private fun onStartTimeClicked(v: View) {
        MarginStepPickerDialog(MarginStepPickerDialog.PickerMode.PICKER_MODE_START_TIME, startOffset)
            .also { it.setListener(timePickerListener) }
            .show(childFragmentManager, MarginStepPickerDialog::class.java.simpleName)
    }

    private fun onEndTimeClicked(v: View) {
        MarginStepPickerDialog(MarginStepPickerDialog.PickerMode.PICKER_MODE_END_TIME, endOffset)
            .also { it.setListener(timePickerListener) }
            .show(childFragmentManager, MarginStepPickerDialog::class.java.simpleName)
    }

    /**
     * Both ends are inclusive, so a program is treated as airing exactly at its start and end
     * timestamps.
     */
    private fun isNowInRange(): Boolean {
        val now = Calendar.getInstance().timeInMillis
        return createRecordDto.programStartTs <= now && now <= createRecordDto.programEndTs
    }

    /**
     * Example: `startDateMs` is 20:00 and the margin is 5, giving 19:55. If the time is now 20:10,
     * the start becomes 20:10 and `secondaryText` shows it. When no clamp is needed,
     * `secondaryText` keeps its earlier value.
     */
    private fun updateStartTime() {
        var startTimeMillis = createRecordDto.startDateMs - createRecordDto.startMargin * 60_000L
        val now = Calendar.getInstance()
        if (startTimeMillis <= now.timeInMillis) {
            startTimeMillis = now.timeInMillis
            binding.secondaryText.text = DateUtils.formatHour(startTimeMillis, "HH'h'mm")
        }
        updateSubtitle(startTimeMillis)
    }

    /**
     * A checked box writes `true`. An unchecked box writes nothing, so an earlier `true` stays
     * stored.
     */
    private fun submit() {
        if (binding.enableCheckBox.isChecked) {
            val application = requireActivity().application as BaseApplication
            application.sessionManager.settingsProvider.setBooleanSetting(ResourceIdsGroupW.RECORD_IN_ONE_CLICK_ID, true)
        }
        recordCreateBottomDialogListener?.onCreateRecord(createRecordDto)
        dismiss()
    }

    private fun onTitleBarLeftButtonClick(v: View) {
        marginExpanded = !marginExpanded
        updateMarginLayout()
    }

    private fun onTitleBarMiddleButtonClick(v: View) {
        marginExpanded = !marginExpanded
        updateMarginLayout()
    }

    private fun onSubmitClicked(v: View) {
        submit()
    }

    private fun toggleCheckbox(v: View) {
        binding.enableCheckBox.isChecked = !binding.enableCheckBox.isChecked
    }

    private fun toggleCheckboxFromLabel(v: View) {
        binding.enableCheckBox.isChecked = !binding.enableCheckBox.isChecked
    }

    /**
     * While the program is airing, the start margin received here is replaced by 0. The DTO's
     * dates are reset to the program bounds before the margins are applied.
     */
    private fun applyPickedTimes(given: RecordMargins) {
        // No start margin when the program is already airing
        startOffset = if (isNowInRange()) {
            0
        } else {
            given.startMargin
        }
        endOffset = given.endMargin

        createRecordDto.startDateMs = createRecordDto.programStartTs
        createRecordDto.endDateMs = createRecordDto.programEndTs
        createRecordDto.startMargin = startOffset
        createRecordDto.endMargin = endOffset

        updateStartOffsetLabel()
        updateEndOffsetLabel()
        updateStartTime()
    }

    /**
     * The close button is rotated -90° when the panel is expanded and 90° when it is collapsed.
     */
    private fun updateMarginLayout() {
        if (marginExpanded) {
            binding.recordCreateDialogMarginLayout.setVisible()
            binding.closeButton.rotation = -90f
        } else {
            binding.recordCreateDialogMarginLayout.setGone()
            binding.closeButton.rotation = 90f
        }
    }

    /**
     * The end is the end date plus the end margin in minutes: 21:00 plus 10 gives 21:10. The
     * formatted string is parsed as HTML before display.
     */
    private fun updateSubtitle(startDate: Long) {
        val endDate = createRecordDto.endDateMs + createRecordDto.endMargin * 60_000L
        val context = requireContext()
        binding.labelText.text = context.getString(ResourceIds.record_create_description, programTitle, channelTitle, DateUtils.formatShortDate(context, startDate), DateUtils.formatDateLabel(context, startDate, endDate))
            .fromHtmlSafe()
    }

    /**
     * Start offsets go through `Margins.formatMinus` and end offsets through `formatPlus` into the
     * same string resource.
     */
    private fun updateStartOffsetLabel() {
        binding.recordCreateDialogMarginStart.text = getString(ResourceIds.record_margin_value, Margins.formatMinus(startOffset))
    }

    private fun updateEndOffsetLabel() {
        binding.recordCreateDialogMarginEnd.text = getString(ResourceIds.record_margin_value, Margins.formatPlus(endOffset))
    }

    companion object Companion {
        /**
         * The keys written here must match the ones `onViewCreated` reads. The DTO goes in as a
         * Parcelable.
         */
        fun newInstance(programTitle: String, channelTitle: String, createRecordDto: CreateRecordDto,
                        recordCreateBottomDialogListener: CreateRecordListener): RecordCreateDialog =
            RecordCreateDialog(recordCreateBottomDialogListener).apply {
                arguments = Bundle().apply {
                    putString("bks_program_title", programTitle)
                    putString("bks_channel_title", channelTitle)
                    putParcelable("bkp_dto", createRecordDto)
                }
            }

        private val LOG16 = LoggerFactory.getLogger(RecordCreateDialog::class.java)
    }
}
