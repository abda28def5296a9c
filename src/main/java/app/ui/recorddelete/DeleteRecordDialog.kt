/*
 * Shows a confirmation dialog that states how many records there are. When the user closes it, the
 * record cache is cleared only if the checkbox is ticked, then closeListener is told and the
 * dialog is dismissed. The view model is scoped to the activity, so it outlives this dialog.
 */
package app.ui.recorddelete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.base.R
import app.core.AnalyticsEvents
import app.ui.binding.DeleteRecordBinding
import app.ui.sheet.DialogStyleFragment
import org.slf4j.LoggerFactory

class DeleteRecordDialog() : DialogStyleFragment() {

    /**
     * The no-argument primary constructor has to stay, because the framework uses it when it
     * recreates the fragment.
     */
    constructor(count: Int) : this() {
        arguments = Bundle().apply { putInt(ARG_COUNT, count) }
    }

    companion object {
        private val log = LoggerFactory.getLogger(DeleteRecordDialog::class.java)
        private const val ARG_COUNT = "count"
    }

    // Kept in the arguments, so the count survives the fragment's recreation.
    private val count: Int get() = requireArguments().getInt(ARG_COUNT)

    private var _binding: DeleteRecordBinding? = null
    /**
     * This is valid only between onCreateView and onDestroyView; reading it outside that window
     * throws.
     */
    private val binding: DeleteRecordBinding get() = _binding!!

    private val viewModel: RecordViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { RecordViewModel.factory }
    )

    var closeListener: CloseListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back presses and outside taps won't dismiss the dialog, so it closes through
        // closeButton.
        isCancelable = false

        _binding = DeleteRecordBinding.inflate(inflater, container, false)

        with(binding) {
            return root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that the fragment does not hold on to the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsEvents.trackView(getString(R.string.analytics_screen_record_delete))

        with(binding) {
            titleText.text = getString(R.string.quavatix_delete_title_has_record, count)
            closeButton.setOnClickListener { view ->

                // only when the checkbox is checked
                if (checkBox.isChecked) {
                    viewModel.clearRecord()
                }

                closeListener?.onClose()
                dismiss()
            }
        }
    }
}
