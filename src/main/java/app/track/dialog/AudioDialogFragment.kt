/*
 * Shows a bottom sheet that lists tracks from a view model shared with the host activity, one
 * radio button per track, and sends the user's pick back to that view model. Two LiveData streams
 * drive it. A new list rebuilds every row through rebuildOptions and addOption, while a new
 * selected value only re-marks the existing rows through refreshCheckedState. The selected field
 * is shared by both paths and by each row's listener, so a check made in code is never reported
 * back as a new choice. Rows can only exist while binding is non-null, between onCreateView and
 * onDestroyView.
 */
package app.track.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.base.AppStyles
import app.base.ColorResources
import app.base.ResourceIds
import app.base.ResourceIdsGroupY
import app.player.settings.PlayerSettingsViewModel
import app.track.language.MultiLingualTrack
import app.ui.binding.DialogBinding
import app.ui.sheet.BottomSheetFragment
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AudioDialogFragment : BottomSheetFragment() {

    companion object {
        private var logger: Logger=LoggerFactory.getLogger(AudioDialogFragment::class.java)
    }

    private var binding: DialogBinding?=null
    /**
     * The owner producer is requireActivity, so this sheet gets the same view model instance as
     * anything else in that activity, and it outlives the sheet.
     */
    private val viewModel: PlayerSettingsViewModel by viewModels(
        { requireActivity() },
        factoryProducer={ PlayerSettingsViewModel.factory }
    )
    /**
     * Last known choice, compared with equals against each row's tag; a null value matches no row
     * here, because every audio row carries a track.
     */
    private var selected: MultiLingualTrack?=null
    private var audiosLive: LiveData<List<MultiLingualTrack>>?=null
    private var selectedLive: LiveData<MultiLingualTrack?>?=null
    private var audios: List<MultiLingualTrack> = mutableListOf()
    private val audiosObserver=Observer<List<MultiLingualTrack>> { audios ->
        this.audios=audios
        rebuildOptions()
    }
    /**
     * Unchanged values are skipped. selected is set before the refresh, so the listeners fired by
     * re-marking see no difference and do not call the view model again.
     */
    private val selectedObserver=Observer<MultiLingualTrack?> {
        if(selected!=it){
            selected=it
            refreshCheckedState()
        }
    }

    private fun addOption(track: MultiLingualTrack,i: Int){
        binding?.apply {
            (LayoutInflater
                .from(root.context)
                .inflate(ResourceIdsGroupY.trackOptionItem,optionsContainer,false) as RadioButton)
                .apply{
                    // The view id is the list index, so the first track gets 0 and the
                    // even-coloured background.
                    id=i
                    text=track.readableName
                    tag=track
                    // Rows alternate between the accent background and white
                    setBackgroundColor(
                        if(i%2==0)
                            ContextCompat.getColor(requireContext(),ColorResources.alternateRowBackground)
                        else
                            Color.WHITE
                    )
                    // The checked state is set before the listener is attached, so marking the
                    // current track while building fires no selection.
                    isChecked=selected==track
                    setOnCheckedChangeListener{
                        view, checked ->
                        val t=view.tag as? MultiLingualTrack
                        // Only a check on a track that differs from selected counts; unchecks and
                        // re-checks of the current track are ignored.
                        if(checked && selected!=t){
                            viewModel.selectAudioTrack(requireContext(),t)
                            selected=t
                        }
                    }
                    optionsContainer.addView(this)
                }
        }
    }
    private fun rebuildOptions(){
        binding?.apply {
            // Old rows are removed first, otherwise every list update would append a duplicate
            // set. With a null binding, addOption does nothing too, so no rows are built.
            optionsContainer.removeAllViews()
        }
        audios.forEachIndexed { index, track -> addOption(track,index) }
    }
    private fun refreshCheckedState(){
        binding?.apply {
            for (i in 0 until optionsContainer.childCount){
                val button=optionsContainer.getChildAt(i) as RadioButton
                button.isChecked= selected==button.tag as MultiLingualTrack?
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is created, so the theme takes effect.
        setStyle(
            STYLE_NO_TITLE,
            AppStyles.dialogTheme
        )
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding= DialogBinding.inflate(inflater,container,false)
        return binding?.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            titleView.text=getString(ResourceIds.audioTitle)
        }
        audiosLive=viewModel.audioSettingLive
        audiosLive?.observe(viewLifecycleOwner,audiosObserver)
        selectedLive=viewModel.selectedSubtitleLive
        selectedLive?.observe(viewLifecycleOwner,selectedObserver)
        binding?.apply {
            closeButton.setOnClickListener { this@AudioDialogFragment.dismiss() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        super.onDestroyView()
        // The observers and the close listener are released before binding is cleared, because the
        // rows and the close button all belong to it.
        audiosLive?.removeObserver(audiosObserver)
        selectedLive?.removeObserver(selectedObserver)
        binding?.apply {
            closeButton.setOnClickListener(null)
        }
        binding=null
    }

}
