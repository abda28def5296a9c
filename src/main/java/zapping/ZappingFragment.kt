/*
 * Shows a channel list inside a parent fragment and switches where that list comes from according
 * to the thematic chosen in a toolbar. Thematics observed from thematicViewModel reach
 * onThematicsChanged, which picks a thematic, adapts the layout and calls updateChannelSource.
 * That method moves the single channelsObserver onto the matching LiveData, and onChannelsLoaded
 * then feeds the adapter and the empty text. The channel selected in channelViewModel drives
 * highlighting and scrolling, and changes to epgLiveData refresh the adapter. Both view models are
 * scoped to the parent fragment, so the fragment must be hosted by another fragment, and binding
 * is non-null only between onCreateView and onDestroyView.
 */
package zapping

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.Dimens2
import app.base.ResourceIds
import app.contentdetail.ContentFipFragment
import app.extension.isAllThematic
import app.extension.isFavoriteThematic
import app.extension.setGone
import app.extension.setVisible
import app.fip.ContentDetailViewModel
import app.guide.toolbar.GuideToolbarPresenter
import app.cyneren.ChannelListAdapter
import app.cyneren.ChannelListener
import app.cyneren.CyneRenViewModel
import databinding.FipZappingFragmentBinding
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.app.widget.ThematicExtraLayoutScrollingBehavior
import org.slf4j.LoggerFactory
import host.HostListener

/**
 * This fragment is responsible for showing the list of channels to zap.
 */
class ZappingFragment : Fragment(), ChannelListener, GuideToolbarPresenter.ToolbarListener {


    companion object {

        // ------------------------------------------------------------------------------------------
        // Statics
        // ------------------------------------------------------------------------------------------

        /**
         * Logger.
         */
        private val LOG = LoggerFactory.getLogger(ZappingFragment::class.java)

    }

    // ------------------------------------------------------------------------------------------
    // Variables
    // ------------------------------------------------------------------------------------------

    private var binding: FipZappingFragmentBinding? = null

    /**
     * Content detail model shared with the parent fragment.
     */
    private val channelViewModel: ContentDetailViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
        factoryProducer = { ContentDetailViewModel.factory })

    /**
     * Program guide model shared with the parent fragment.
     */
    private val thematicViewModel: CyneRenViewModel by viewModels(
        ownerProducer = { requireParentFragment() },
        factoryProducer = { CyneRenViewModel.factory })

    /**
     * Last channel reported by channelViewModel; compared with each new one so the list only
     * scrolls when the selection really moves.
     */
    private var selectedChannel: Channel? = null

    /**
     * Stays null until the first thematics list or a toolbar choice; once set, onThematicsChanged
     * keeps it instead of reading the saved setting again.
     */
    private var selectedThematic: ChannelThematic? = null

    /**
     * Built anew in each onViewCreated around the current toolbar view.
     */
    private var thematicController: GuideToolbarPresenter? = null

    /**
     * Created only when null, so the same adapter and its data are reused when the view is
     * recreated.
     */
    private var channelAdapter: ChannelListAdapter? = null

    /**
     * The source being observed, kept so updateChannelSource can detach the observer before
     * switching; otherwise an old source would keep pushing lists.
     */
    private var channelsLiveData: LiveData<List<Channel>>? = null

    /**
     * One observer instance is reused so removeObserver matches the object that was registered.
     */
    private val channelsObserver = Observer<List<Channel>> { onChannelsLoaded(it) }

    private var hostListener: HostListener? = null

    /**
     * Last delivered list, used to find the index of the selected channel when scrolling.
     */
    private var channels: List<Channel> = emptyList<Channel>()

    /**
     * Previous epgLiveData value; starts null, so a first null value refreshes nothing while a
     * first non-null one does.
     */
    private var lastChannelId: Long? = null

    /**
     * Lazy so that one watcher instance is created and attached.
     */
    private val filterWatcher: TextWatcher by lazy { createFilterWatcher() }

    /**
     * Trimmed filter text, passed to the source only for the favorite thematic.
     */
    private var filterText: String = ""

    // ------------------------------------------------------------------------------------------
    // Functions
    // ------------------------------------------------------------------------------------------

    /**
     * Remove the scrolling behavior of the extra layout and of the channel list.
     */
    private fun resetExtraLayoutBehavior() {
        // Used for ordinary thematics, where the extra layout is gone, so the list loses its top
        // padding and the shared scrolling behavior.
        binding?.run {
            (fipZappingFragmentThematicExtraLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
            (channelsList.layoutParams as CoordinatorLayout.LayoutParams).behavior = null
            channelsList.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Installs one behavior instance on both the extra layout and the list; the casts require both
     * views to sit directly in a CoordinatorLayout.
     */
    private fun applyExtraLayoutBehavior() {
        binding?.run {
            ThematicExtraLayoutScrollingBehavior(requireContext(), null).apply {
                (fipZappingFragmentThematicExtraLayout.layoutParams as CoordinatorLayout.LayoutParams).behavior = this
                (channelsList.layoutParams as CoordinatorLayout.LayoutParams).behavior = this
                // The top padding equals the extra layout height so the first channel is not drawn
                // under that layout.
                channelsList.setPadding(
                    0,
                    resources.getDimensionPixelSize(Dimens2.thematicExtraLayoutHeight),
                    0,
                    0
                )
            }

        }
    }

    /**
     * Acts only when the parent is a ContentFipFragment; requireParentFragment throws if there is
     * no parent fragment.
     */
    private fun setFipHidden(hidden: Boolean) {
        if (requireParentFragment() is ContentFipFragment) {
            (requireParentFragment() as ContentFipFragment).setHidden(hidden)
        }
    }

    /**
     * Hide keyboard when it's needed.
     */
    private fun hideKeyboard() {
        // Guarded by isAdded because requireActivity throws once the fragment is detached; this
        // runs from configuration changes and toolbar touches.
        if (isAdded) {
            requireActivity().currentFocus?.let {
                val imm =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, 0)
            }
            // Also runs when nothing had focus, so the FIP is shown again in every case.
            clearSearchFocus()
        }
    }

    /**
     * Shows the FIP first; clearing the focus then triggers onFilterFocusChanged(false), which
     * shows it a second time.
     */
    private fun clearSearchFocus() {
        setFipHidden(false)
        binding?.fipZappingFragmentChannelFilter?.run {
            if (this.hasFocus()) {
                clearFocus()
            }
        }
    }

    /**
     * Called on editor action.
     *
     * @param v the edit text view.
     * @param actionId the action.
     * @param event the event.
     *
     * @return false as not consumed.
     */
    private fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {

        // Hide keyboard when the user validates the search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard()
        }

        // Not consumed, so the default editor handling of the action still runs.
        return false
    }

    /**
     * Special event to exit the search edit text.
     *
     * @param v the view which consume the event.
     * @param keyCode the keycode.
     * @param event the event.
     *
     * @return false as not consumed.
     */
    private fun onFilterKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

        // Checking ACTION_DOWN limits this to one call per press; returning false leaves the back
        // key to be handled further.
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            clearSearchFocus()
        }
        return false
    }

    /**
     * Called on focus change in the filter edit text view.
     *
     * @param v the edit text view.
     * @param hasFocus the focus or not.
     */
    private fun onFilterFocusChanged(v: View, hasFocus: Boolean) {

        // The FIP is hidden while the filter has the focus.
        setFipHidden(hasFocus)
    }

    /**
     * Called on Favorites button edit is click.
     *
     * @param v the clicked view
     */
    private fun onManageFavoritesClick(v: View) {

        // Skipped when the activity does not implement HostListener, but the keyboard is still
        // hidden.
        hostListener?.onManageFavoriteChannels()

        hideKeyboard()
    }

    /**
     * On clear filter click.
     *
     * @param binding the binding.
     * @param v the clicked view.
     */
    private fun onClearFilterClick(binding: FipZappingFragmentBinding, v: View) {

        // Emptying the field notifies filterWatcher, which resets filterText and reloads the
        // channel source.
        binding.fipZappingFragmentChannelFilter.setText("")
    }

    /**
     * Called on thematics changed.
     */
    private fun onThematicsChanged(thematics: List<ChannelThematic>) {

        // The toolbar gets the full list first, whatever thematic ends up selected.
        thematicController?.setThematics(thematics)

        // First selection: the saved setting id is matched against the list, else the first
        // thematic is used. Example: saved id 5 with ids [1, 3] selects id 1; an empty list leaves
        // it null.
        if (selectedThematic == null) {
            val thematicId = thematicViewModel.settingsValue
            if (thematicId != null) {
                val thematic = thematics.firstOrNull { it.id == thematicId }
                if (thematic != null) {
                    selectedThematic = thematic
                }
            }
            if (selectedThematic == null) {
                if (thematics.isNotEmpty()) {
                    selectedThematic = thematics[0]
                }
            }
            selectedThematic?.run {
                thematicController?.setThematic(this)
                applyThematicLayout(this)
            }
            // Runs even if no thematic was found, so updateChannelSource falls back to
            // thematicViewModel.channelsLiveData.
            updateChannelSource()
        } else {
            // A thematic already chosen is kept and reapplied even if the new list no longer
            // contains it.
            selectedThematic?.run {
                thematicController?.setThematic(this)
                applyThematicLayout(this)
                updateChannelSource()
            }
        }

    }

    /**
     * A null channel leaves selectedChannel as it was, yet the adapter is still told the current
     * selection.
     */
    private fun onChannelSelected(channelData: ContentDetailViewModel.ContentDetailData?) {

        val channel = channelData?.channel

        if (channel != null) {

            if (channel != selectedChannel) {
                // A channel absent from channels gives index -1, which scrollToChannel turns into
                // a scroll to the top.
                scrollToChannel(channels.indexOf(channel))
            }

            selectedChannel = channel
        }

        channelAdapter?.let {
            it.setSelectedChannel(selectedChannel)
        }
    }

    /**
     * The previous id is replaced before comparing, so each distinct value refreshes the adapter
     * once.
     */
    private fun onChannelIdChanged(channelId: Long?) {
        val currentId = lastChannelId
        lastChannelId = channelId

        if (currentId != channelId) {
            // Nothing happens when the view is gone or the list holds another adapter type.
            when (val adapter = binding?.channelsList?.adapter) {
                is ChannelListAdapter -> {
                    adapter.refresh()
                }
            }
        }
    }

    /**
     * A valid index is brought to the top edge with offset 0; a negative one scrolls to the first
     * item.
     */
    private fun scrollToChannel(selectedChannelPosition: Int) {
        binding?.channelsList?.run {
            val layoutManager = layoutManager as LinearLayoutManager
            if (selectedChannelPosition >= 0) {
                layoutManager.scrollToPositionWithOffset(selectedChannelPosition, 0)
            } else {
                layoutManager.scrollToPosition(0)
            }
        }
    }

    /**
     * Reset extra layout view.
     */
    private fun resetExtraLayoutView() {
        // Makes the extra layout visible again at full scale and full opacity whenever the All or
        // Favorite thematic is applied.
        binding?.run {
            fipZappingFragmentThematicExtraLayout?.run {
                setVisible()
                scaleX = 1f
                scaleY = 1f
                alpha = 1f
            }
        }
    }

    /**
     * Create the watcher.
     */
    private fun createFilterWatcher(): TextWatcher {
        // Only afterTextChanged does work; the other two callbacks are empty.
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                s?.let {
                    // Spaces around the input are dropped: "  ab " becomes "ab", and blank input
                    // becomes "".
                    val text = s.toString().trim()
                    filterText = text.ifEmpty { "" }

                    // Each edit re-subscribes to a new source, even when the current thematic
                    // ignores the filter.
                    updateChannelSource()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    /**
     * On list of channels loaded.
     */
    private fun onChannelsLoaded(channels: List<Channel>) {

        // Stored first so later selections can find their index in this list.
        this.channels = channels

        binding?.run {
            emptyText?.run {
                if (channels.isEmpty()) {
                    // The All thematic gets its own empty message; any other or no thematic gets
                    // the generic one.
                    text = if (selectedThematic != null && selectedThematic!!.isAllThematic(requireContext())) {
                        getString(ResourceIds.app_fip_empty_all_channels)
                    } else {
                        getString(ResourceIds.app_fip_empty_channels)
                    }
                    setVisible()
                } else {
                    setGone()
                }
            }
        }

        channelAdapter?.let {
            it.setChannels(this.channels)
        }

        // After a new list, the current selection is looked up again; a channel missing from it
        // scrolls the list to the top.
        selectedChannel?.run {
            scrollToChannel(channels.indexOf(this))
        }
    }

    /**
     * Update channels sources.
     */
    private fun updateChannelSource() {

        // Clean up old one.
        channelsLiveData?.removeObserver(channelsObserver)

        // Favorite thematic searches with filterText, any other thematic loads its own channels,
        // and no thematic falls back to the view model's default list.
        channelsLiveData = selectedThematic?.let {

            // Select the new one according to thematic
            if (it.isFavoriteThematic(requireContext())) {
                thematicViewModel.searchChannels(filterText)
            } else {
                thematicViewModel.getThematicChannels(it)
            }

        } ?: thematicViewModel.channelsLiveData

        // Bound to viewLifecycleOwner, so this must run only while the view exists; the observer
        // is dropped when the view is destroyed.
        channelsLiveData?.observe(viewLifecycleOwner, channelsObserver)
    }

    /**
     * Three cases: All shows the manage-favorites button, Favorite shows the filter and its clear
     * button, and any other thematic hides the extra layout entirely.
     */
    private fun applyThematicLayout(thematic: ChannelThematic) {

        binding?.run {

            if (thematic.isAllThematic(requireContext())) {
                applyExtraLayoutBehavior()
                resetExtraLayoutView()
                fipZappingFragmentManageFavoriteChannelsButton.setVisible()
                fipZappingFragmentChannelFilter.setGone()
                fipZappingFragmentClearChannelFilter.setGone()
            } else if (thematic.isFavoriteThematic(requireContext())) {
                applyExtraLayoutBehavior()
                resetExtraLayoutView()
                fipZappingFragmentManageFavoriteChannelsButton.setGone()
                fipZappingFragmentChannelFilter.setVisible()
                fipZappingFragmentClearChannelFilter.setVisible()
            } else {
                resetExtraLayoutBehavior()
                fipZappingFragmentThematicExtraLayout.setGone()
                fipZappingFragmentManageFavoriteChannelsButton.setGone()
                fipZappingFragmentChannelFilter.setGone()
                fipZappingFragmentClearChannelFilter.setGone()
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // ChannelListener
    // ------------------------------------------------------------------------------------------

    override fun onChannelClicked(channel: Channel, program: Program?) {

        // A click is forwarded only when the parent implements ChannelListener;
        // otherwise it is dropped.
        if (parentFragment is ChannelListener) {
            (parentFragment as ChannelListener).onChannelClicked(channel, program)
        }
    }

    // ------------------------------------------------------------------------------------------
    // ToolbarListener
    // ------------------------------------------------------------------------------------------

    override fun onTimeChanged(time: Long) {
        // Only calls the default implementation.
        super.onTimeChanged(time)
    }

    /**
     * The choice is stored in the shared model and saved before local state changes.
     */
    override fun onThematicChanged(thematic: ChannelThematic) {
        channelViewModel.thematic = thematic
        channelViewModel.saveThematic(thematic)
        selectedThematic = thematic

        // Clean up filter
        filterText = ""
        // Cleared after filterText is reset; this also notifies filterWatcher, which reloads the
        // source on its own.
        binding?.fipZappingFragmentChannelFilter?.setText("")

        // Change layout.
        applyThematicLayout(thematic)

        // Change channels source
        updateChannelSource()
    }

    override fun onToolbarTouched() {
        // Clears the keyboard.
        hideKeyboard()
    }

    /**
     * Only calls the default implementation.
     */
    override fun onNextToggled(enabled: Boolean) {
        super.onNextToggled(enabled)
    }

    // ------------------------------------------------------------------------------------------
    // Fragment
    // ------------------------------------------------------------------------------------------

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Safe cast: an activity that is not a HostListener leaves this null.
        hostListener = context as? HostListener
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Clears the keyboard.
        hideKeyboard()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The binding is held until onDestroyView drops it.
        binding = FipZappingFragmentBinding.inflate(inflater, container, false)

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter before dropping the binding lets the old RecyclerView release the
        // adapter kept in channelAdapter.
        binding?.channelsList?.adapter = null
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so no calls reach the activity after detachment.
        hostListener = null
    }

    /**
     * Listeners are wired first, then the three observers, all tied to viewLifecycleOwner.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let { binding ->

            // Action when user click on manage favorite.
            binding.fipZappingFragmentManageFavoriteChannelsButton.setOnClickListener { onManageFavoritesClick(it) }

            // Clear filter views
            binding.fipZappingFragmentClearChannelFilter.setOnClickListener { onClearFilterClick(binding, it) }

            binding.fipZappingFragmentChannelFilter.apply {
                setOnEditorActionListener { v, actionId, event -> onEditorAction(v, actionId, event) }
                setOnKeyListener { v, keyCode, event -> onFilterKey(v, keyCode, event) }
                setOnFocusChangeListener { v, hasFocus -> onFilterFocusChanged(v, hasFocus) }
            }

            // Channels List
            binding.channelsList.apply {
                // A fresh layout manager is needed for each new RecyclerView.
                layoutManager = LinearLayoutManager(this@ZappingFragment.context)
                if (channelAdapter == null) {
                    channelAdapter = ChannelListAdapter(
                        this@ZappingFragment,
                        ChannelListAdapter.ListType.FIP_PROGRAM,
                        showLogo = false
                    )
                }
                // The listener is set again each time the view is created, including on a reused
                // adapter.
                channelAdapter?.apply { setListener(this@ZappingFragment) }
                adapter = channelAdapter
            }

            // Thematic controller.
            thematicController = GuideToolbarPresenter(binding.fipZappingFragmentToolbar, this@ZappingFragment).apply {
                // Restricts the toolbar to thematic selection; its callbacks arrive in this
                // fragment as ToolbarListener.
                setMode(GuideToolbarPresenter.ToolbarMode.ONLY_THEMATIC)
            }

            // The toolbar elevation is recomputed on each scroll.
            binding.channelsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)


                    // Handle thematic elevation
                    val showElevation =
                        if (recyclerView.canScrollVertically(-1)) {
                            // Do not show this when displaying favorite or "All channels" thematic.
                            if (selectedThematic?.isFavoriteThematic(requireContext()) == true
                                    || selectedThematic?.isAllThematic(requireContext()) == true) {
                                // canScrollVertically(-1) is true once the list has left its top;
                                // even then the All and Favorite thematics show no elevation.
                                false
                            } else {
                                true
                            }
                        } else {
                            false
                        }

                    // Example: an ordinary thematic scrolled down shows elevation, and returning
                    // to the top hides it.
                    thematicController?.setElevationVisible(showElevation)
                }
            })

            // Listener for filter field.
            binding.fipZappingFragmentChannelFilter.addTextChangedListener(filterWatcher)
        }

        // Thematic care
        thematicViewModel.getSearchThematics(requireContext()).observe(viewLifecycleOwner, {
            // Drives the thematic choice, layout and channel source.
            onThematicsChanged(it)
        })

        // Observe on selected channel
        channelViewModel.observeContentDetailDataLive().observe(viewLifecycleOwner, {
            // Keeps highlighting and scrolling in line with the selected content.
            onChannelSelected(it)
        })

        // Update channels list
        thematicViewModel.epgLiveData.observe(viewLifecycleOwner, {
            // Each change of this id refreshes the adapter.
            onChannelIdChanged(it)
        })


    }
}
