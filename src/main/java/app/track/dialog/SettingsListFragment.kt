/*
 * Shows the player settings entries in a vertical RecyclerView inside a bottom sheet. The view
 * model is scoped to the host activity, and its entriesLive is observed with the view lifecycle.
 * Each emission goes through submitList into SettingsAdapter. The listener is taken from the
 * parent fragment in onAttach and handed to the adapter in onViewCreated, so attach must come
 * before the view is built.
 */
package app.track.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.AppStyles
import app.ui.binding.SettingsBinding
import settings.SettingsListener
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.player.settings.PlayerSettingsViewModel
import app.ui.sheet.BottomSheetFragment
import app.core.ActivityUtils
import com.welvelia.android.gen8.core.model.SettingEntry

/**
 * A dialog listing the player settings entries.
 *
 */
class SettingsListFragment : BottomSheetFragment() {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(SettingsListFragment::class.java)
    }

    /**
     * Set only between onCreateView and onDestroyView, and cleared there so the destroyed view
     * hierarchy is not held by the fragment.
     */
    private var _binding: SettingsBinding? = null

    /**
     * Throws if read outside that window, so only view callbacks may use it.
     */
    private val binding: SettingsBinding get() = _binding!!

    /**
     * Created in onViewCreated before the observer is registered, so submitList always finds it
     * set.
     */
    private lateinit var adapter: SettingsAdapter

    /* Listeners */
    private var listener: SettingsListener? = null

    /* View Models */
    private val viewModel: PlayerSettingsViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { PlayerSettingsViewModel.factory }
    )

    /* Live Data */
    private fun submitList(list: List<SettingEntry>?) = list?.let {

        // Replaces the whole list and redraws every row, since no diff is computed; a null list is
        // skipped by the let above.
        adapter.setSettingEntries(list)
        adapter.notifyDataSetChanged()

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a parent fragment implementing SettingsListener is kept; otherwise listener stays
        // null and the adapter receives null.
        if (parentFragment is SettingsListener) {
            listener = parentFragment as SettingsListener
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
        _binding = SettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        ActivityUtils.hideSystemBars(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so the parent is no longer referenced; the next attach sets it again.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            recyclerView.layoutManager = LinearLayoutManager(context)
            adapter = SettingsAdapter(
                this@SettingsListFragment.listener,
                this@SettingsListFragment,
                viewModel
            )
            recyclerView.adapter = adapter
        }

        // setup live data observer
        viewModel.entriesLive?.observe(viewLifecycleOwner) {
            // entriesLive is nullable; when it is null no observer is registered and the list
            // stays empty.
            submitList(it)
        }
    }
}
