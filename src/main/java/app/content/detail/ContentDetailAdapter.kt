/*
 * Drives a RecyclerView that shows a content detail page as a fixed set of rows, chosen by two
 * flags. While loading it shows one row. Once details arrive it shows six rows, whose kinds depend
 * on the row position and, for row 2, on the content's Universe. Setters store the data a caller
 * supplies (details, options, program, progress and season selection state) and then redraw the
 * list, either fully or only the row of one view type through notifyViewTypeChanged. View holders
 * report user actions back to the adapter through the listener interfaces it implements, and the
 * adapter relays them to the ContentListener or SeasonListener set by setListeners.
 */
package app.content.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.base.R
import app.browse.Gen8BroadcastOnItem
import app.broadcast.rail.BroadcastRailHolder
import app.broadcast.rail.ContentDetailsViewHolder
import app.broadcast.rail.DetailEventListener
import app.broadcast.rail.FipViewHolder
import app.broadcast.rail.ItemActionListener
import app.broadcast.rail.ProgramDetailViewHolder
import app.broadcast.rail.ProviderViewHolder
import app.broadcast.rail.PurchaseViewHolder
import app.broadcast.rail.SeasonSelectorViewHolder
import app.content.Universe
import app.download.DownloadItem
import app.extension.setGone
import app.extension.setVisible
import app.fip.ContentDetailViewModel
import app.product.Gen8ContentOptions
import app.record.RecordViewModel
import ci.RecordFeatureState
import app.reminder.ReminderViewModel
import app.reminder4.ScheduleError
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Season
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import org.slf4j.LoggerFactory

/**
 * The fragment and view models are only handed on to the holders this adapter creates; compactMode
 * goes to the header holder and showPlaceholders to the provider and purchase holders.
 */
class ContentDetailAdapter constructor(
    private val fragment: Fragment,
    private val contentDetailViewModel: ContentDetailViewModel,
    private val recordViewModel: RecordViewModel,
    private val reminderViewModel: ReminderViewModel,
    private var contentKey: String?,
    private var contentType: Universe?,
    private val compactMode: Boolean,
    private val showPlaceholders: Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder?>(), ContentDetailsViewHolder.ContentActionListener,
    ProgramDetailViewHolder.Listener, SeasonSelectorViewHolder.SeasonListener,
    ItemActionListener, DetailEventListener {
    /**
     * Set once details arrive and not cleared by any shown code; with loading false it switches
     * the list from zero rows to VIEW_TYPE_COUNT rows.
     */
    private var hasContent = false
    private var showingPlaceholder = true
    /**
     * Takes precedence over hasContent: while true the list has exactly one row, of type
     * VIEW_TYPE_LOADING, whatever content is held.
     */
    private var loading = false
    /**
     * Read only when the progress row at position 5 is bound.
     */
    private var progressVisible = false
    private var contentOptions: Gen8ContentOptions? = null
    private var contentDetails: ContentDetails? = null
    private var channel: Channel? = null
    private var program: Program? = null
    /**
     * Season selection state passed to SeasonSelectorViewHolder.bind for the row at position 4.
     */
    private var recordListener: SeasonSelectorViewHolder.SeasonSelectionState? = null
    /**
     * Both listeners may be null, in which case every relayed callback is dropped without effect.
     */
    private var listener: ContentListener? = null
    private var seasonListener: SeasonListener? = null

    /**
     * Notifies the first item that has the given view type,
     * or the whole data set when no item has that view type.
     */
    private fun notifyViewTypeChanged(viewType: Int, payload: Any? = null) {
        (0 until itemCount)
            .firstOrNull { i: Int -> getItemViewType(i) == viewType }
            ?.also { notifyItemChanged(it, payload) }
            ?: notifyDataSetChanged()
    }

    /**
     * Row 2 becomes a provider row for PROVIDER and a purchase row for AGGREGATE; any other
     * universe, or null, leaves it as the fallback watch-button row.
     */
    private val isAggregate: Boolean
        get() = contentType == Universe.AGGREGATE
    private val isProvider: Boolean
        get() = contentType == Universe.PROVIDER

    /**
     * Redraws only the broadcast rail row (view type VIEW_TYPE_SEASONS, position 3), or the whole
     * list if that row is absent, for example while loading.
     */
    fun refresh() {
        notifyViewTypeChanged(VIEW_TYPE_SEASONS)
    }

    /**
     * Ends the loading state and switches to the six-row layout even when details is null; the
     * header then keeps its earlier binding, because its bind is skipped for null details.
     */
    fun setContentDetails(details: ContentDetails?) {
        contentDetails = details
        showingPlaceholder = false
        hasContent = true
        loading = false
        notifyDataSetChanged()
    }

    /**
     * Triggers no redraw: the new key and universe reach the list only when rows are next laid out
     * or bound, so a later notifying setter is needed for them to show.
     */
    fun setContentKey(key: String?, contentType: Universe?) {
        contentKey = key
        this.contentType = contentType
    }

    fun setContentOptions(contentOptions: Gen8ContentOptions?) {
        this.contentOptions = contentOptions
        notifyDataSetChanged()
    }

    /**
     * Only the progress row at position 5 is redrawn; when content isn't shown there is no such
     * row, and the whole list is refreshed instead.
     */
    fun setProgressVisible(visible: Boolean) {
        progressVisible = visible
        notifyViewTypeChanged(VIEW_TYPE_PROGRESS)
    }

    fun setListeners(listener: ContentListener?, seasonListener: SeasonListener?) {
        this.listener = listener
        this.seasonListener = seasonListener
    }

    /**
     * Toggling this changes the row count (1 versus 0 or 6), hence the full refresh rather than a
     * single-row update.
     */
    fun setLoading(loading: Boolean) {
        this.loading = loading
        notifyDataSetChanged()
    }

    fun setChannel(channel: Channel?) {
        this.channel = channel
        notifyDataSetChanged()
    }

    /**
     * No redraw here; the header and program rows pick up the program and its live flag on their
     * next bind.
     */
    fun setProgram(program: Program?) {
        this.program = program
    }

    /**
     * Redraws the season selector row, which has view type VIEW_TYPE_PRODUCTS at position 4.
     */
    fun setRecordListener(recordListener: app.broadcast.rail.SeasonSelectorViewHolder.SeasonSelectionState?) {
        this.recordListener = recordListener
        notifyViewTypeChanged(VIEW_TYPE_PRODUCTS)
    }

    /**
     * This and the holder callbacks below are relayed to the ContentListener or SeasonListener;
     * nothing happens when the matching listener is null.
     */
    override fun onRecordClick(
        broadcastOnItem: Gen8BroadcastOnItem,
        broadcastRecordStatus: RecordFeatureState
    ) {
        listener?.onBroadcastRecordChanged(broadcastOnItem, broadcastRecordStatus)
    }

    override fun onSeasonChosen(season: Season) {
        seasonListener?.onSeasonSelected(season)
    }

    override fun onCatchUpClick(broadcastOnItem: Gen8BroadcastOnItem) {
        listener?.onBroadcastSelected(broadcastOnItem)
    }

    override fun onActionsChanged(playableItems: List<PlayableItem>) {
        listener?.onPlayableItemsChanged(playableItems)
    }

    /**
     * An error object that isn't a ScheduleError reaches the listener as null.
     */
    override fun onErrorClick(error: Any) {
        listener?.onError(error as? ScheduleError)
    }

    override fun onReminderClick(broadcastOnItem: Gen8BroadcastOnItem) {
        listener?.onBroadcastFocused(broadcastOnItem)
    }

    override fun onTrailerClicked() {
        listener?.onDetailsLoaded()
    }

    override fun onAlreadySubscribe() {
        listener?.onSynopsisClicked()
    }

    override fun onSynopsisChanged(live: Boolean) {
        seasonListener?.onLiveChanged(live)
    }

    override fun onSeasonsClick() {
        listener?.onOptionsChanged(contentOptions)
    }

    override fun onShareClicked() {
        listener?.onRefresh()
    }

    override fun onPurchase(
        rentPurchaseOptions: List<*>,
        selectionMode: Boolean,
        expanded: Boolean
    ) {
        listener?.onRentPurchaseOptions(rentPurchaseOptions, selectionMode, expanded)
    }

    override fun onRecordClicked(
        program: Program,
        programRecordStatus: RecordFeatureState
    ) {
        listener?.onProgramRecordStatus(program, programRecordStatus)
    }

    override fun onMoreEpisodesClick() {
        listener?.onEpisodesRequested()
    }

    override fun onSubscribe(siCode: String, promotedTo: String?) {
        listener?.onSiCodeClicked(siCode, promotedTo)
    }

    override fun onActionClicked(playableItems: List<PlayableItem>) {
        listener?.onPlayableItemsClicked(playableItems)
    }

    override fun onFollowToggled(toggled: Boolean) {
        listener?.onFollowChanged(toggled)
    }

    override fun onDownloadItemClicked(mediaDownload: DownloadItem) {
        listener?.onMediaDownloadClicked(mediaDownload)
    }

    override fun onWatch(channelEpgIds: List<*>, promotedTo: String?) {
        listener?.onChannelEpgIdsClicked(channelEpgIds, promotedTo)
    }

    /**
     * Example: loading=true gives 1 row; loading=false with hasContent=true gives 6; neither flag
     * set gives 0 rows.
     */
    override fun getItemCount(): Int =
        if (loading) 1 else if (hasContent) VIEW_TYPE_COUNT else 0

    /**
     * Maps positions to view type ids, which are not in position order. Position 2 returns
     * VIEW_TYPE_PROVIDER or VIEW_TYPE_PURCHASE only for those universes; otherwise it falls
     * through to VIEW_TYPE_LOADING, as every position does while loading, so both cases get a
     * WatchButtonViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        if (loading) {
            return VIEW_TYPE_LOADING
        }
        if (hasContent) {
            when (position) {
                0 -> return VIEW_TYPE_HEADER
                1 -> return VIEW_TYPE_FIRST_SEGMENT
                2 -> {
                    if (isProvider) {
                        return VIEW_TYPE_PROVIDER
                    }
                    if (isAggregate) {
                        return VIEW_TYPE_PURCHASE
                    }
                }
                3 -> return VIEW_TYPE_SEASONS
                4 -> return VIEW_TYPE_PRODUCTS
                5 -> return VIEW_TYPE_PROGRESS
            }
        }
        return VIEW_TYPE_LOADING
    }

    /**
     * Chooses the bind call by holder class rather than by position, and reads the current field
     * values at bind time, so a redraw of a row is enough to show new data.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ContentDetailsViewHolder) {
            // With no details yet, the header keeps whatever it showed before, but its listener is
            // still attached below.
            contentDetails?.let {
                viewHolder.bind(
                    it,
                    program?.isLive ?: false,
                    contentOptions
                )
            }
            viewHolder.setListener(this)
        } else if (viewHolder is WatchButtonViewHolder) {
            viewHolder.bindClick()
        } else if (viewHolder is ProgramDetailViewHolder) {
            viewHolder.setListener(this)
            // Missing details or missing trailers both become an empty list, so the holder always
            // receives a list.
            val trailers = contentDetails?.trailers ?: emptyList()
            viewHolder.bind(contentOptions, program, trailers)
        } else if (viewHolder is PurchaseViewHolder) {
            viewHolder.setListener(this)
            val title = contentDetails?.title ?: ""
            viewHolder.bind(contentOptions, title)
        } else if (viewHolder is ProviderViewHolder) {
            viewHolder.setListener(this)
            val title = contentDetails?.title ?: ""
            viewHolder.bind(contentOptions, title, contentKey)
        } else if (viewHolder is BroadcastRailHolder) {
            // Channel items go through as null when no options have been set yet.
            viewHolder.bindBroadcasts(contentOptions?.channelItems)
        } else if (viewHolder is SeasonSelectorViewHolder) {
            viewHolder.bind(recordListener)
        } else if (viewHolder is ProgressViewHolder) {
            viewHolder.setSpinnerVisible(progressVisible)
        }
    }

    /**
     * View types without a dedicated case, such as VIEW_TYPE_LOADING, fall to the else branch and
     * inflate the live watch button layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> ContentDetailsViewHolder(
                LayoutInflater.from(parent.context).inflate(ContentDetailsViewHolder.VIEW_RES_ID, parent, false),
                compactMode
            )

            VIEW_TYPE_PROGRESS -> ProgressViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
            )

            VIEW_TYPE_SEASONS -> BroadcastRailHolder(
                LayoutInflater.from(parent.context).inflate(BroadcastRailHolder.VIEW_RES_ID, parent, false),
                fragment,
                recordViewModel,
                reminderViewModel,
                this
            )

            VIEW_TYPE_FIRST_SEGMENT -> ProgramDetailViewHolder(
                LayoutInflater.from(parent.context).inflate(ProgramDetailViewHolder.VIEW_RES_ID, parent, false),
                fragment
            )

            VIEW_TYPE_PRODUCTS -> SeasonSelectorViewHolder(
                LayoutInflater.from(parent.context).inflate(SeasonSelectorViewHolder.LAYOUT_RES_ID, parent, false),
                fragment,
                contentDetailViewModel,
                this
            )

            VIEW_TYPE_PROVIDER -> ProviderViewHolder(
                LayoutInflater.from(parent.context).inflate(ProviderViewHolder.VIEW_RES_ID, parent, false),
                showPlaceholders
            )

            VIEW_TYPE_PURCHASE -> PurchaseViewHolder(
                LayoutInflater.from(parent.context).inflate(PurchaseViewHolder.VIEW_RES_ID, parent, false),
                showPlaceholders
            )

            else -> WatchButtonViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_live_watch, parent, false)
            )
        }
    }

    /**
     * Only FipViewHolder subclasses are released here; WatchButtonViewHolder's release does
     * nothing.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is FipViewHolder) {
            viewHolder.release()
        }
    }

    /**
     * Receives the relayed actions of every row; onWatchClicked is called only from the watch
     * button row.
     */
    interface ContentListener {
        fun onWatchClicked()
        fun onDetailsLoaded()
        fun onRefresh()
        fun onBroadcastRecordChanged(
            broadcastOnItem: Gen8BroadcastOnItem,
            broadcastRecordStatus: RecordFeatureState
        )

        fun onPlayableItemsClicked(playableItems: List<*>)
        fun onOptionsChanged(options: Gen8ContentOptions?)
        fun onBroadcastSelected(broadcastOnItem: Gen8BroadcastOnItem)
        fun onError(error: ScheduleError?)
        fun onPlayableItemsChanged(playableItems: List<*>?)
        fun onBroadcastFocused(broadcastOnItem: Gen8BroadcastOnItem)
        fun onRentPurchaseOptions(
            rentPurchaseOptions: List<*>?,
            selectionMode: Boolean,
            expanded: Boolean
        )

        fun onProgramRecordStatus(program: Program, programRecordStatus: RecordFeatureState)
        fun onSynopsisClicked()
        fun onSiCodeClicked(siCode: String, promotedTo: String?)
        fun onChannelEpgIdsClicked(channelEpgIds: List<*>?, promotedTo: String?)
        fun onEpisodesRequested()
        fun onMediaDownloadClicked(mediaDownload: DownloadItem)
        fun onFollowChanged(toggled: Boolean)
    }

    /**
     * Receives season choices and live-state changes relayed from the rows.
     */
    interface SeasonListener {
        fun onSeasonSelected(season: Season)
        fun onLiveChanged(live: Boolean)
    }

    private inner class ProgressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation throw if the inflated layout lacks the progress view.
         */
        private val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.progress)!!

        fun setSpinnerVisible(visible: Boolean) {
            if (visible) {
                progressBar.setVisible()
            } else {
                progressBar.setGone()
            }
        }
    }

    private inner class WatchButtonViewHolder(view: View) : FipViewHolder(view) {
        /**
         * The !! makes holder creation throw if the inflated layout lacks the live_watch button.
         */
        private val watchButton: Button = itemView.findViewById<Button>(R.id.live_watch)!!

        override fun release() {

        }

        /**
         * Setting the listener on every bind replaces the one set by an earlier bind of the same
         * button.
         */
        fun bindClick() {
            watchButton.setOnClickListener { onWatchClicked(it) }
        }

        private fun onWatchClicked(view: View) {
            listener?.onWatchClicked()
        }
    }

    /**
     * View type values are ids, not positions; VIEW_TYPE_COUNT is the number of rows when content
     * is shown, not a view type, even though its value equals VIEW_TYPE_LOADING.
     */
    companion object {
        private var LOG = LoggerFactory.getLogger(ContentDetailAdapter::class.java)
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_FIRST_SEGMENT = 5
        private const val VIEW_TYPE_SEASONS = 2
        private const val VIEW_TYPE_PURCHASE = 3
        private const val VIEW_TYPE_PRODUCTS = 7
        private const val VIEW_TYPE_PROVIDER = 4
        private const val VIEW_TYPE_LOADING = 6
        private const val VIEW_TYPE_PROGRESS = 8
        private const val VIEW_TYPE_COUNT = 6
    }
}
