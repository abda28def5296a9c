package app.livetv

import android.animation.Animator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.R
import app.core.ActivityUtils
import app.extension.setGone as gone
import app.extension.isAllThematic
import app.extension.isFavoriteThematic
import app.extension.setVisible as visible
import app.guide.toolbar.GuideToolbarPresenter
import app.cyneren.ChannelListAdapter
import app.cyneren.ChannelListener
import app.cyneren.CyneRenViewModel
import app.extension.removeDiacritics
import app.ui.NoOpAnimatorListener
import app.ui.binding.SearchResultsBinding
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.welvelia.android.gen8.core.app.widget.ThematicExtraLayoutScrollingBehavior
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MiniGuideFragment : Fragment(), ChannelListener, GuideToolbarPresenter.ToolbarListener {

    /**
     * Scoped to the activity, so every fragment of that activity using this owner shares one view
     * model instance.
     */
    private val viewModel by viewModels<CyneRenViewModel>(
        factoryProducer = { CyneRenViewModel.factory },
        ownerProducer = { requireActivity() }
    )

    /**
     * Current [Channel] (if available) additional information set when launching mini guide.
     */
    private var currentChannel: Channel? = null

    /**
     * Current [ChannelThematic] (if available) additional information set when launching mini guide.
     */
    private var currentThematic: ChannelThematic? = null

    /**
     * Live data observer on channel to display
     */
    private val channelsObserver = Observer<List<Channel>> { channels ->
        // hide progress bar
        binding?.progressBar?.gone()

        // An empty list replaces the title with an error. The "all" thematic has its own message;
        // any other thematic, or none, gets the second one.
        if (channels.isEmpty()) {
            // if no channel available, replace title of the guide to display instead an error
            binding?.titleText?.setText(
                getString(
                    currentThematic?.let {
                        if (it.isAllThematic(requireContext())) {
                            R.string.msg_no_data_no_channel_1
                        } else {
                            R.string.msg_no_data_no_channel_2
                        }
                    } ?: R.string.msg_no_data_no_channel_2
                )
            )
            binding?.titleText?.visible()
        } else {
            binding?.titleText?.gone()
        }

        channelAdapter?.setChannels(channels)
        // indexOf gives -1 when the current channel is not in the new list; scrollToChannel then
        // goes back to the top. Matching relies on Channel equality.
        currentChannel?.apply { scrollToChannel(channels.indexOf(this)) }
    }

    /**
     * Active data source on channel
     */
    private var dataSource: LiveData<List<Channel>>? = null

    /**
     * Channel adapter to display channels and programs
     */
    private var channelAdapter: ChannelListAdapter? = null

    /**
     * Toolbar view holder
     */
    private var toolbarViewHolder: GuideToolbarPresenter? = null

    // region Layout and search management
    /**
     * Current selected search
     */
    private var searchQuery = ""

    /**
     * Watcher interested by any text updating for search in order to update displayed information
     * regarding the inserted text.
     */
    private val searchWatcher: TextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    val strippedText = s.toString().removeDiacritics()
                    // Accents are stripped so the search matches without them. Each change
                    // re-subscribes, so every keystroke starts a new channel query.
                    searchQuery = if (strippedText.isEmpty()) "" else strippedText
                    observeChannels()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    /**
     * Remove any custom layout behaviour set on containers
     */
    private fun resetLayoutBehaviors() {
        (binding?.cardView?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = null
        (binding?.resultsList?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = null
        // Undoes the search bar padding set by applyScrollingBehavior.
        binding?.resultsList?.setPadding(0, 0, 0, 0)
    }

    /**
     * Apply a custom scrolling behaviour on containers
     */
    private fun applyScrollingBehavior() {
        ThematicExtraLayoutScrollingBehavior(requireContext(), null).also { behavior ->
            (binding?.cardView?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = behavior
            (binding?.resultsList?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = behavior
            // Keeps the first item clear of the search card that overlaps the list.
            binding?.resultsList?.setPadding(
                0,
                resources.getDimensionPixelSize(R.dimen.mini_guide_search_bar_height),
                0,
                0
            )
        }
    }
    // endregion Layout and search management

    private var binding: SearchResultsBinding? = null

    // region Fragment lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with the container's context applies the container's theme.
        val i = container?.let { LayoutInflater.from(it.context) } ?: inflater

        // attachToRoot is false because the fragment manager adds the root view itself.
        return SearchResultsBinding.inflate(i, container, false).also {
            binding = it
        }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Every view access goes through binding?., so callbacks that arrive after this do
        // nothing.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // first hide whole layout (as we have an animation to show it)
        binding?.contentLayout?.translationX = -resources.getDimension(R.dimen.mini_guide_width)

        // set up search and search input
        binding?.imageView?.setOnClickListener {
            // clear input
            binding?.searchInput?.setText("")
        }
        binding?.searchInput?.setOnKeyListener { _, keyCode, event ->
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK && isAdded) {
                        // hide system bars when the keyboard is dismissed
                        ActivityUtils.hideSystemBars(requireActivity())
                    }
                }
            }
            // Returning false lets the back key keep its normal handling, such as closing the
            // keyboard.
            return@setOnKeyListener false
        }
        binding?.searchInput?.apply {
            addTextChangedListener(searchWatcher)
            setOnEditorActionListener { _, actionId, _ ->
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_DONE -> {
                        if (isAdded) {
                            ActivityUtils.hideSystemBars(requireActivity())
                        }
                    }
                }
                // Returning false keeps the default IME action behaviour.
                return@setOnEditorActionListener false
            }
        }

        // get arguments (if available)
        readArguments()

        // trigger animation on displaying guide
        animateSlideIn()
    }

    /**
     * The click is forwarded only when the parent fragment implements ChannelListener; otherwise
     * it is dropped.
     */
    override fun onChannelClicked(channel: Channel, program: Program?) {
        val parent = parentFragment
        if (parent is ChannelListener) {
            parent.onChannelClicked(channel, program)
        }
    }

    /**
     * Read arguments that could have been passed when creating such kind of fragment to properly
     * initiate the state.
     * The list we could get is:
     *   - current channel
     *   - current thematic
     */
    private fun readArguments() {
        arguments?.let { args ->
            if (args.containsKey(BKS_CURRENT_CHANNEL)) {
                // A null value passed to createArguments still stores the key, so this can read
                // null and leave the field null.
                currentChannel = BundleCompat.getParcelable(args, BKS_CURRENT_CHANNEL, Channel::class.java)
            }
            if (args.containsKey(BKS_CURRENT_THEMATIC)) {
                currentThematic = BundleCompat.getParcelable(args, BKS_CURRENT_THEMATIC, ChannelThematic::class.java)
            }
        }
    }

    private fun animateSlideIn() {
        binding?.contentLayout?.apply {
            // Stops any slide still running on this view before starting a new one.
            animate().cancel()
            animate()
                .translationX(0f).setStartDelay(0).setDuration(300)
                .setListener(object : NoOpAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The animation can finish after the fragment has been removed, and
                        // setupGuide needs a context.
                        if (isAdded) {
                            // load data
                            onEnterAnimationEnd()
                        }
                    }
                })
                .start()
        }
    }
    // endregion Fragment lifecycle

    // region toolbar management
    /**
     * Whether the next toggle of the toolbar is selected. It is forwarded to the toolbar and to
     * the channel adapter.
     */
    private var selected = false

    private fun setupGuide() {
        // Every guide setup starts unselected. The same value is passed to both the toolbar and
        // the adapter.
        selected = false

        // initialize toolbar view holder
        binding?.cardContent?.apply {
            toolbarViewHolder = GuideToolbarPresenter(this@apply, this@MiniGuideFragment).apply {
                setPreviousLabel(getString(R.string.previous_label), selected)
                setMode(GuideToolbarPresenter.ToolbarMode.THEMATIC_AND_NEXT)
                setNextSelected(selected)
            }
        }

        // Applies the argument thematic straight away, so the toolbar and layout are right before
        // the thematics list loads.
        currentThematic?.let {
            // set thematic state
            toolbarViewHolder?.setThematic(it)

            // set up layout
            applyThematicLayout(it)
        }

        binding?.resultsList?.let { list ->
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Elevation is shown only when the list is scrolled away from the top. The
                // favorites thematic never gets it, because it shows its own search card.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // show toolbar elevation once the list is scrolled, else remove it
                    val hasElevation = if (recyclerView.canScrollVertically(-1)) {
                        // if not favorites then set visible
                        currentThematic?.let { t ->
                            !t.isFavoriteThematic(requireContext())
                        } ?: true
                    } else {
                        false
                    }
                    toolbarViewHolder?.setElevationVisible(hasElevation)
                }
            })
        }

        // currentChannel lets the adapter mark the channel the guide was opened from.
        channelAdapter = ChannelListAdapter(this, ChannelListAdapter.ListType.MINI_GUIDE_PROGRAM, currentChannel, selected).also {
            it.setListener(this)
        }

        binding?.resultsList?.layoutManager = LinearLayoutManager(requireContext())
        binding?.resultsList?.adapter = channelAdapter

        viewModel.getSearchThematics(requireContext()).observe(viewLifecycleOwner) { thematics ->
            // update available thematics then restore the saved one
            toolbarViewHolder?.setThematics(thematics)
            val previousThematic = currentThematic
            // A saved thematic found in the list wins over the one passed in arguments. An unknown
            // id leaves the current one unchanged.
            viewModel.settingsValue?.let { currentId ->
                thematics.firstOrNull { it.id == currentId }?.also {
                    currentThematic = it
                }
            }
            // re-observe channels when the saved thematic differs from the one already observed
            if (currentThematic != previousThematic) {
                observeChannels()
            }
            // by default use the first thematic
            if (currentThematic == null && thematics.isNotEmpty()) {
                // The first entry is used only when neither the arguments nor the saved setting
                // gave a thematic.
                currentThematic = thematics[0]
            }
            // apply the current thematic, if any
            currentThematic?.let {
                // set thematic state
                toolbarViewHolder?.setThematic(it)

                // set up layout
                applyThematicLayout(it)
            }
        }

        // Runs at once with the argument thematic, or none. The thematics callback above may only
        // arrive later.
        observeChannels()
    }

    /**
     * The guide is built only after the slide-in ends, so no data loading competes with the
     * animation.
     */
    private fun onEnterAnimationEnd() {
        setupGuide()
    }

    private fun observeChannels() {
        // Text and thematic events can arrive when the fragment is not attached. Observing then
        // would throw on requireContext and viewLifecycleOwner.
        if (isAdded) {
            // reset and show loader
            binding?.progressBar?.visible()

            // reset
            dataSource?.removeObserver(channelsObserver)

            // Only the favorites thematic uses searchQuery; other thematics ignore the typed text.
            // With no thematic at all, the full channel list is shown.
            dataSource = currentThematic?.let {
                if (it.isFavoriteThematic(requireContext())) {
                    viewModel.searchChannels(searchQuery)
                } else {
                    viewModel.getThematicChannels(it)
                }

            } ?: viewModel.channelsLiveData
            // Bound to the view lifecycle, so the observer is removed when the view is destroyed
            // even if the source outlives it.
            dataSource?.observe(viewLifecycleOwner, channelsObserver)
        }
    }

    /**
     * The query is cleared before observing, so the new thematic does not start out filtered.
     */
    override fun onThematicChanged(thematic: ChannelThematic) {
        currentThematic = thematic

        // reset search query if any
        searchQuery = ""
        // apply layout for this thematic
        applyThematicLayout(thematic)
        // observe channels of this thematic
        observeChannels()

        (parentFragment as? GuideToolbarPresenter.ToolbarListener)?.onThematicChanged(thematic)
    }

    /**
     * The flag is stored so the value stays in step with what the adapter displays.
     */
    override fun onNextToggled(isSelected: Boolean) {
        selected = isSelected
        channelAdapter?.setShowLogo(selected)
    }

    /**
     * The search card, input and clear button exist only for favorites. The top padding there
     * equals the search bar height, so the first row starts below the card.
     */
    private fun applyThematicLayout(thematic: ChannelThematic) {
        if (thematic.isFavoriteThematic(requireContext())) {
            // apply certain behaviours
            applyScrollingBehavior()
            binding?.cardView?.visible()
            binding?.searchInput?.visible()
            binding?.imageView?.visible()
        } else {
            // remove certain behaviours
            resetLayoutBehaviors()
            binding?.cardView?.gone()
            binding?.searchInput?.gone()
            binding?.imageView?.gone()
        }
    }
    // endregion toolbar management

    /**
     * Scroll channels list to a particular position.
     *
     * For instance if you want to scroll to focused program channel, then
     * provide the current index of the current channel. Else if you want to scroll to very beginning
     * of the list the provide a negative value.
     *
     * @param selectedChannelPosition Position of the channels and programs list used to set offset.
     */
    private fun scrollToChannel(selectedChannelPosition: Int) {
        // retrieve layout manager
        val layoutManager = binding?.resultsList?.layoutManager as? LinearLayoutManager

        // A negative position, such as -1 from indexOf, scrolls to the top. Otherwise the channel
        // is placed at the top edge with offset 0.
        if (selectedChannelPosition >= 0) {
            layoutManager?.scrollToPositionWithOffset(selectedChannelPosition, 0)
        } else {
            layoutManager?.scrollToPosition(0)
        }
    }

    companion object {
        /**
         * Tag to identify [Channel] as arguments
         */
        private const val BKS_CURRENT_CHANNEL = "bks_current_channel"

        /**
         * Tag to identify current focused [ChannelThematic] as arguments
         */
        private const val BKS_CURRENT_THEMATIC = "bks_current_thematic"

        private val LOGGER: Logger = LoggerFactory.getLogger(MiniGuideFragment::class.java)

        /**
         * Instantiate a [Bundle] of arguments with provided [Channel] and [ChannelThematic]
         */
        fun createArguments(currentChannel: Channel?, currentThematic: ChannelThematic?) = Bundle().apply {
            // Null values are allowed here. readArguments then finds the key but reads null.
            putParcelable(BKS_CURRENT_CHANNEL, currentChannel)
            putParcelable(BKS_CURRENT_THEMATIC, currentThematic)
        }
    }
}
