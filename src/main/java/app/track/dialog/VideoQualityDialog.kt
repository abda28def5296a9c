/*
 * Shows a bottom-sheet dialog with one radio button per video pixel quality and passes the user's
 * pick to the activity-scoped PlayerSettingsViewModel. qualitiesLive supplies the list and current
 * format, and each emission rebuilds every button. pixelQualityLive supplies the selection, which
 * only re-checks the existing buttons by comparing each button's tag. A checked button calls
 * selectPixelQuality only when its quality differs from the stored selection, so the value echoed
 * back changes nothing. Observers are registered in onViewCreated and removed in onDestroyView
 * before the binding is cleared.
 */
package app.track.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.base.AppStyles
import app.base.ColorResources
import app.base.Layouts
import app.base.Strings
import app.ui.binding.DialogBinding
import com.dalrera.android.tv.v2.model.media.VideoPixelQuality
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.player.settings.PlayerSettingsViewModel
import app.ui.sheet.BottomSheetFragment

/**
 * A list fragment with radio buttons to select video quality.
 *
 */
class VideoQualityDialog : BottomSheetFragment() {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(VideoQualityDialog::class.java)
    }

    /**
     * Exists only between onCreateView and onDestroyView; every access is null-safe, so calls
     * after the view is gone do nothing.
     */
    private var binding: DialogBinding? = null

    /* Live data */
    private var qualitiesSource: LiveData<PlayerSettingsViewModel.VideoQualityState>? = null
    /**
     * Kept so onDestroyView can remove the same observers from the same sources; null when the
     * view model offered no LiveData.
     */
    private var selectedQualitySource: LiveData<VideoPixelQuality>? = null

    /* View Models */
    private val viewModel: PlayerSettingsViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { PlayerSettingsViewModel.factory }
    )

    /* Local data */
    private var qualities: List<VideoPixelQuality> = mutableListOf()
    /**
     * Last selection from pixelQualityLive; while null, no button is checked.
     */
    private var selectedQuality: VideoPixelQuality? = null
    /**
     * Current format from the qualities state, passed to getLabel when labels are built.
     */
    private var checkedQuality: VideoPixelQuality.Quality? = null

    /* Local data listener */
    private val qualitiesObserver = Observer<PlayerSettingsViewModel.VideoQualityState> { state ->
        qualities =  state.videoPixelQualities
        checkedQuality = state.videoFormat
        // Labels depend on selectedQuality and checkedQuality, so the whole list is rebuilt rather
        // than patched.
        rebuildQualityButtons()
    }

    private val selectedQualityObserver = Observer<VideoPixelQuality> { quality ->
        if (selectedQuality != quality) {
            selectedQuality = quality
            updateCheckedButtons()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, AppStyles.DIALOG)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // removing observers
        qualitiesSource?.removeObserver(qualitiesObserver)
        selectedQualitySource?.removeObserver(selectedQualityObserver)
        binding?.closeButton?.setOnClickListener(null)

        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // display the dialog title
        binding?.titleView?.text = getString(Strings.VIDEO_QUALITY_TITLE)

        // setup live data observer
        selectedQualitySource = viewModel.pixelQualityLive?.also {
            it.observe(viewLifecycleOwner, selectedQualityObserver)
        }
        qualitiesSource = viewModel.qualitiesLive?.also {
            it.observe(viewLifecycleOwner, qualitiesObserver)
        }

        // setup ok button handler
        binding?.closeButton?.setOnClickListener {
            dismiss()
        }
    }

    private fun updateCheckedButtons() {
        binding?.optionsContainer?.run {
            // Every child is assumed to be a RadioButton tagged with a VideoPixelQuality, as
            // addQualityButton creates them; any other child would throw a ClassCastException.
            for (i in 0 until childCount) {
                val button = getChildAt(i) as RadioButton
                // Setting isChecked fires the button's listener, but onQualityChecked then sees
                // the quality equal to selectedQuality and does not call the view model.
                button.isChecked = selectedQuality ==  (button.tag as VideoPixelQuality)
            }
        }
    }

    private fun rebuildQualityButtons() {
        // Clearing first keeps exactly one button per quality; an empty list leaves the container
        // empty.
        binding?.optionsContainer?.removeAllViews()
        qualities.forEachIndexed { index, quality ->
            addQualityButton(quality, index)
        }
    }

    private fun addQualityButton(quality: VideoPixelQuality, tag: Int) {
        binding?.let { binding ->
            with(LayoutInflater.from(binding.root.context)) {
                inflate(Layouts.QUALITY_RADIO_ITEM, binding.optionsContainer, false) as RadioButton
            }.apply {
                // The list index serves as view id and stripe parity, while the quality itself
                // goes into the tag for later lookup.
                id = tag

                text = quality.getLabel(selectedQuality, checkedQuality)
                this.tag = quality

                // alternate row background
                if (tag % 2 == 0) {
                    setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            ColorResources.ROW_ALTERNATE
                        )
                    )
                } else {
                    setBackgroundColor(Color.WHITE)
                }

                // Set before the change listener is attached, so building the list does not report
                // a selection.
                isChecked = selectedQuality == quality

                setOnCheckedChangeListener { button, checked ->
                    onQualityChecked(button, checked)
                }

                binding.optionsContainer.addView(this)
            }
        }
    }

    private fun onQualityChecked(button: CompoundButton, checked: Boolean) {
        val quality = button.tag as VideoPixelQuality
        // Calls with checked false, and calls for the quality already selected, are ignored, so
        // programmatic checks never reach the view model.
        if (checked && selectedQuality != quality) {
            viewModel.selectPixelQuality(requireContext(), quality)
        }
    }
}
