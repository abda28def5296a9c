/*
 * Shows the radios as a grid and keeps it scrolled to the radio that is playing. The
 * activity-scoped RadioViewModel feeds the radio list. The first list builds the adapter, and only
 * then does the fragment start watching the current radio, since finding its position needs the
 * adapter. A click selects the radio in the view model and tells the host activity, which must
 * implement RadioMosaicListener. Scrolling tells the host whether the grid is back at its top.
 */
package com.welvelia.android.gen8.core.app.radio

import org.slf4j.LoggerFactory
import analytics.AnalyticsTracker
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalrera.android.tv.radio.model.Radio
import core.R
import databinding.FragmentRadioMosaicBinding
import radiocore.RadioMosaicAdapter
import radiocore.RadioPlaybackItem
import radiocore.RadioViewModel
import radiohome.RadioMosaicListener

class RadioMosaicFragment : Fragment() {

    private var _binding: FragmentRadioMosaicBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Activity-scoped, so the radios and the current radio are shared with whatever else the
     * activity shows.
     */
    private val viewModel by activityViewModels<RadioViewModel>()

    private var radioMosaicAdapter: RadioMosaicAdapter? = null

    private var listener: RadioMosaicListener? = null

    /**
     * Last position scrolled to, so a repeated emission of the same radio does not scroll again.
     */
    private var selectedPosition: Int? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host context does not implement
        // RadioMosaicListener.
        listener = context as RadioMosaicListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentRadioMosaicBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Dropping the adapter makes the first radios emission after the view is recreated build a
        // new adapter and register the current-radio observer again on the new view lifecycle.
        radioMosaicAdapter = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsTracker.siteMeasure(getString(R.string.gen8_event_view_radio_home))

        // The column count comes from resources, so it can differ by screen configuration.
        binding.radioMosaic.layoutManager = GridLayoutManager(requireContext(), resources.getInteger(R.integer.radio_mosaic_column_count))
        radioObserver = Observer { radios -> onRadiosChanged(radios) }
        currentRadioObserver = Observer { radio -> onCurrentRadioChanged(radio) }
        // Observers are bound to viewLifecycleOwner and so stop when the view is destroyed,
        // matching the binding's lifetime.
        viewModel.radios.observe(viewLifecycleOwner, radioObserver)
        binding.radioMosaic.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The list is not at its top anymore when it can still scroll up
                if (recyclerView.canScrollVertically(-1)) {
                    listener?.onScrolledFromTop()
                } else {
                    listener?.onScrolledToTop()
                }
            }
        })
    }

    private lateinit var radioObserver: Observer<List<Radio>>
    private fun onRadiosChanged(radios: List<Radio>) {
        val adapter = radioMosaicAdapter
        if (adapter == null) {
            // On a click the view model is updated before the host is told, so the host already
            // sees the new selection.
            radioMosaicAdapter = RadioMosaicAdapter(radios, object : RadioMosaicAdapter.OnRadioClickListener {
                override fun onRadioClicked(radioId: String) {
                    viewModel.selectRadio(radioId)
                    listener?.onRadioSelected(radioId)
                }
            })

            binding.radioMosaic.adapter = radioMosaicAdapter

            // Registered only after the adapter exists, which is what lets onCurrentRadioChanged
            // dereference the adapter with !!.
            viewModel.currentRadioItem.observe(viewLifecycleOwner, currentRadioObserver)
        } else {
            adapter.updateRadios(radios)
            // The adapter receives the new list and then redraws the whole grid.
            adapter.notifyDataSetChanged()
        }
    }

    private lateinit var currentRadioObserver: Observer<RadioPlaybackItem?>
    private fun onCurrentRadioChanged(radio: RadioPlaybackItem?) {
        // A radio not found in the adapter gives null, and then nothing scrolls.
        val position = radioMosaicAdapter!!.positionOf(radio)
        if (position != null) {
            val newPosition = position.toInt()
            val currentPosition = selectedPosition
            // Example: with selectedPosition 3, a radio at position 3 does nothing, while one at
            // position 7 stores 7 and scrolls there; the first radio after creation always
            // scrolls.
            if (currentPosition == null || currentPosition != newPosition) {
                selectedPosition = newPosition
                binding.radioMosaic.smoothScrollToPosition(newPosition)
            }
        }
    }

    companion object {
        private val logger = LoggerFactory.getLogger(RadioMosaicFragment::class.java)
    }
}
