/*
 * Binds one program's detail row in a list: the play action, trailer, share, follow, record and
 * download controls, with every click forwarded to a Listener. bind stores the program and its
 * playable actions, then observes LiveData from three view models, all against the fragment's view
 * lifecycle: a DownloadViewModel held in the activity's store, and a ContentDetailViewModel and a
 * RecordViewModel held in the parent fragment's store. A successful details result starts the
 * follow and episodes observers. Per-option download states feed updateDownloadState, which then
 * observes per-option download items that set the download icon and progress. Each observed source
 * is detached before a new one takes its place, and bind must run while the fragment has a view,
 * since viewLifecycleOwner is read there.
 */
package app.broadcast.rail

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.RecyclerView
import app.base.Drawables
import app.base.ResourceIds
import app.base.ResourceIdsGroupW
import org.slf4j.LoggerFactory
import app.download.DownloadItem
import app.download.DownloadPlaceholder
import app.download.ui2.DownloadUtils
import app.download.ui2.DownloadViewModel
import app.download.ui2.bindProgress
import app.download.ui2.showIndeterminate
import app.content.ContinueWatching
import app.extension.extendTouchArea
import app.extension.getItemTitle
import app.extension.getStatusLabelRes
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setOnSafeClickListener
import app.extension.setVisible
import app.fip.ContentDetailViewModel
import app.fip.ContentDetailViewModel.DownloadState
import app.product.Gen8ContentOptions
import app.product.PlayableContext
import ci.RecordFeatureState
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.RecordProgramStatus
import app.record.RecordViewModel

internal class ProgramDetailViewHolder(view: View, private val fragment: Fragment) : RecyclerView.ViewHolder(view) {

    companion object {
        val VIEW_RES_ID = com.welvelia.android.gen8.sfr.R.layout.fip_program_detail
        private val logger = LoggerFactory.getLogger(ProgramDetailViewHolder::class.java)
    }

    private var listener: Listener? = null

    // Follow
    private val followImageView = view.findViewById<ImageView>(ResourceIdsGroupW.followImageView)!!
    /**
     * Local copy of the follow flag; a click flips it right away, and later values from followLive
     * overwrite it.
     */
    private var following = false

    // Record
    private val recordImageView = view.findViewById<ImageView>(ResourceIdsGroupW.recordImageView)!!
    private val recordProgressBar = view.findViewById<ProgressBar>(ResourceIdsGroupW.recordProgressBar)!!

    /**
     * Download item last reported for an offered option; when set, a download click sends it to
     * the listener instead of the action list.
     */
    private var download: DownloadItem? = null

    // download
    private val downloadImageView = view.findViewById<ImageView>(ResourceIdsGroupW.downloadImageView)!!
    private val downloadProgressBar = view.findViewById<ProgressBar>(ResourceIdsGroupW.downloadProgressBar)!!

    private val shareImageView = view.findViewById<ImageView>(ResourceIdsGroupW.shareImageView)!!

    // Actions
    private val actionButton = view.findViewById<Button>(ResourceIdsGroupW.actionButton)!!
    private val actionInfo = view.findViewById<TextView>(ResourceIdsGroupW.actionInfo)!!
    private val watchTrailerButton = view.findViewById<Button>(ResourceIdsGroupW.watchTrailerButton)!!

    /**
     * Together with recordStatus, required before a record click reaches the listener.
     */
    private var program: Program? = null
    private var recordStatus: RecordFeatureState? = null

    /**
     * Playable items from the last bind; empty when the options were null.
     */
    private var actions: List<PlayableItem> = emptyList()

    /**
     * Viewmodel accessors
     */
    private val contentOwner = lazy(LazyThreadSafetyMode.NONE) { fragment.requireActivity() }
    /**
     * Kept in the activity's store, so other fragments of the same activity get the same instance.
     */
    private val contentViewModel by fragment.createViewModelLazy(
        DownloadViewModel::class,
        { contentOwner.value.viewModelStore },
        {
            (contentOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        { DownloadViewModel.FACTORY }
    )

    /**
     * Kept in the parent fragment's store, so the record view model below shares its scope.
     */
    private val downloadOwner = lazy(LazyThreadSafetyMode.NONE) { fragment.requireParentFragment() }
    private val downloadViewModel by fragment.createViewModelLazy(
        ContentDetailViewModel::class,
        { downloadOwner.value.viewModelStore },
        {
            (downloadOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        { ContentDetailViewModel.factory }
    )

    private val recordOwner = lazy(LazyThreadSafetyMode.NONE) { fragment.requireParentFragment() }
    private val recordViewModel by fragment.createViewModelLazy(
        RecordViewModel::class,
        { recordOwner.value.viewModelStore },
        {
            (recordOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        { RecordViewModel.factory }
    )

    /**
     * Last state applied by updateDownloadState; onDownloadStateChanged compares against it so a
     * repeated value does not rebuild the item observers.
     */
    private var downloadState = DownloadState.NONE

    private fun hasDownloads(): Boolean {
        // False for an empty action list, so callers must set actions before asking.
        return contentViewModel.filterDownloadable(actions).isNotEmpty()
    }

    private fun notifyDownloadChanged() {
        // With a cached item the listener gets onDownloadItemClicked; without one it gets
        // onActionsChanged with the current actions. With no listener, neither call is made.
        download?.let { download -> listener?.onDownloadItemClicked(download) } ?: listener?.onActionsChanged(actions)
    }

    private fun onFollowChanged(followed: Boolean?) {
        setFollowing(followed!!)
    }

    /**
     * Only a positive offset changes the label: an offset of 120 shows the resume text, while 0 or
     * null leaves the text bind set.
     */
    private fun onActionCountChanged(episodes: ContinueWatching?) {
        if (episodes != null && episodes.watchingOffset > 0) {
            actionButton.text = itemView.context.getString(ResourceIds.resume)
        }
    }

    private fun onRecordStatusChanged(statusFeature: RecordFeatureState?) {
        this.recordStatus = statusFeature
        updateRecordIcon()
    }

    private fun onDownloadStateChanged(state: DownloadState) {
        // Example: two offered options both emitting IN_PROGRESS rebuild the state once; the
        // second emission matches downloadState and is dropped.
        if (downloadState != state) {
            updateDownloadState(state)
        }
    }

    /**
     * While IN_PROGRESS, the item is stored but the indeterminate bar stays. A null item
     * clears the cached one.
     */
    private fun onDownloadItemChanged(optionId: String, itemResourceDownload: DownloadItem?) {
        val download = itemResourceDownload
        if (itemResourceDownload != null && download != null) {
            this.download = download
            // not in progress: show the item's own status
            if (downloadState != DownloadState.IN_PROGRESS) {
                downloadImageView.setVisible()
                downloadImageView.setImageResource(DownloadUtils.getStatusLabel(download.downloadStatus))
                downloadProgressBar.bindProgress(download.downloadStatus, download.progress)
            }
        } else {
            // no download item: back to the default icon
            this.download = null
            downloadImageView.setImageResource(Drawables.download)
            downloadProgressBar.setInvisible()
        }
    }


    /**
     * Sources of per-option DownloadItem values, cleared by each updateDownloadState call.
     */
    private val downloadObservers = mutableListOf<LiveData<*>>()
    /**
     * Sources of per-option DownloadState values, cleared by each bind.
     */
    private val downloadStateObservers = mutableListOf<LiveData<*>>()
    /**
     * Observers kept in fields so removeObserver can find the exact instance registered earlier.
     */
    private val detailsObserver = FunctionObserver { result -> onDetailsResult(result as DataResult<*>?) }
    private val recordStatusObserver = FunctionObserver { statusFeature -> onRecordStatusChanged(statusFeature as RecordFeatureState?) }
    private val followObserver = FunctionObserver { onFollowChanged(it as Boolean?) }
    private val episodesObserver = FunctionObserver { onActionCountChanged(it as ContinueWatching?) }
    private var detailsLive: LiveData<*>? = null
    private var recordStatusLive: LiveData<*>? = null
    private var followLive: LiveData<*>? = null
    private var episodesLive: LiveData<*>? = null

    /**
     * The default NONE lets bind reset the state before new state emissions arrive.
     */
    private fun updateDownloadState(state: DownloadState = DownloadState.NONE) {
        // reset existing
        downloadObservers.forEach {
            // removeObservers(owner) detaches every observer added with that owner to this
            // LiveData, so the fresh FunctionObserver instances added below need no stored
            // references.
            it.removeObservers(fragment.viewLifecycleOwner)
        }
        downloadObservers.clear()

        downloadState = state

        // Dropping the cached item makes the next download click fall back to onActionsChanged.
        if (downloadState == DownloadState.DELETED) {
            download = null
        }

        // Three outcomes: no downloadable action hides the icon, IN_PROGRESS shows only the
        // indeterminate bar, and any other state shows the default icon and observes one item
        // source per offered option.
        if (hasDownloads()) {
            if (state == DownloadState.IN_PROGRESS) {
                downloadImageView.setInvisible()
                downloadProgressBar.showIndeterminate()
            } else {
                downloadImageView.setVisible()
                downloadProgressBar.setInvisible()
                downloadImageView.setImageResource(Drawables.download)

                val downloadableOptions = DownloadUtils.getOfferedOptionIds(actions)
                downloadableOptions.forEach { optionId ->
                    val downloadFlag = contentViewModel.getDownloadState(DownloadPlaceholder.secondary, optionId)
                    downloadObservers.add(downloadFlag)
                    // Observing may deliver a stored value at once, so onDownloadItemChanged can
                    // run before this loop finishes.
                    downloadFlag.observe(fragment.viewLifecycleOwner, FunctionObserver {
                        onDownloadItemChanged(optionId, it as DownloadItem?)
                    })
                }
            }
        } else {
            downloadImageView.setGone()
            downloadProgressBar.setInvisible()
        }
    }

    /**
     * Cases: null status hides both views; FeatureAvailable with a pending action shows only the
     * progress bar; FeatureAvailable otherwise shows the icon for its status; any other state
     * shows the default record icon.
     */
    private fun updateRecordIcon() {
        recordStatus?.let { feature ->
            if (feature is RecordFeatureState.FeatureAvailable) {
                val status = feature.recordProgramStatus
                if (status.status == RecordProgramStatus.Status.RECORD_ACTION_PENDING) {
                    recordProgressBar.setVisible()
                    recordImageView.setInvisible()
                } else {
                    recordProgressBar.setGone()
                    recordImageView.setVisible()
                    recordImageView.setImageResource(status.getStatusLabelRes())
                }
            } else {
                recordProgressBar.setGone()
                recordImageView.setVisible()
                recordImageView.setImageResource(Drawables.record)
            }
        } ?: run {
            recordImageView.setGone()
            recordProgressBar.setGone()
        }
    }

    /**
     * Follow and record views belong to this holder for its whole life, so their click listeners
     * are set once here rather than on every bind.
     */
    init {
        followImageView.extendTouchArea(10f)
        followImageView.setOnSafeClickListener(this::onFollowClick)

        recordImageView.extendTouchArea(10f)
        recordImageView.setOnSafeClickListener(this::onRecordClick)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Each call resets the download item and download state. It also replaces the detail and record
     * status observers.
     */
    fun bind(options: Gen8ContentOptions?, program: Program?, trailers: List<*>) {
        this.program = program
        detailsLive?.removeObserver(detailsObserver)
        // The previous details observer is removed above first, so a rebind does not leave two
        // live registrations for one holder.
        detailsLive = downloadViewModel.observeContentDetailLive().also { it.observe(fragment.viewLifecycleOwner, detailsObserver) }

        recordStatusLive?.removeObserver(recordStatusObserver)
        // With a null program no new status source is observed, and recordStatus keeps its last
        // value.
        if (program != null) {
            recordStatusLive = recordViewModel.getProgramStatus(program.channelEpgId, program.startDateMs, program.endDateMs, program.idKey).also { it.observe(fragment.viewLifecycleOwner, recordStatusObserver) }
        }

        this.actions = options?.playableItems ?: emptyList()
        // Cleared so a download click falls back to onActionsChanged until an item arrives for the
        // new actions.
        this.download = null

        if (actions.isNotEmpty()) {
            actionButton.setVisible()
            // Replay label and item title are applied only for a single action; with two or more
            // the button keeps its current text and actionInfo is left as it was.
            if (actions.size == 1) {
                if (actions.first().playableContext == PlayableContext.REPLAY) {
                    actionButton.text = itemView.context.getString(ResourceIds.replay)
                }
                actions.first().getItemTitle(itemView.context)?.let {
                    actionInfo.text = it
                    actionInfo.setVisible()
                }
            }
            actionButton.setOnClickListener(this::onActionClick)
        } else {
            actionButton.setGone()
            actionInfo.setGone()
        }

        if (trailers.isNotEmpty()) {
            watchTrailerButton.setOnClickListener(this::onTrailerClick)
            watchTrailerButton.setVisible()
        } else {
            watchTrailerButton.setGone()
        }

        // Done on every bind, unlike follow and record, which are set up in init.
        shareImageView.extendTouchArea(10f)
        shareImageView.setOnSafeClickListener(this::onShareClick)
        shareImageView.setVisible()

        // Runs after actions are assigned, because hasDownloads reads them; it also removes item
        // observers left by the previous program.
        updateDownloadState()

        // reset existing
        downloadStateObservers.forEach {
            it.removeObservers(fragment.viewLifecycleOwner)
        }
        downloadStateObservers.clear()

        // Each offered option gets its own state source; any emission goes through
        // onDownloadStateChanged, which ignores values equal to the current state.
        if (hasDownloads()) {
            downloadImageView.extendTouchArea(10f)
            val downloadableOptions = DownloadUtils.getOfferedOptionIds(actions)
            downloadableOptions.forEach { optionId ->
                val downloadFlag = downloadViewModel.getDownloadLive(optionId)
                downloadStateObservers.add(downloadFlag)
                // The cast assumes the state LiveData never emits null.
                downloadFlag.observe(fragment.viewLifecycleOwner, FunctionObserver { onDownloadStateChanged(it as DownloadState) })
            }
            downloadImageView.setOnClickListener(this::onDownloadClick)
        } else {
            downloadImageView.setGone()
            downloadProgressBar.setGone()
        }
    }

    private fun setFollowing(following: Boolean) {
        this.following = following
        followImageView.setImageResource(if (following) Drawables.followOn else Drawables.followOff)
        followImageView.setVisible()
    }

    private fun onFollowClick(v: View) {
        // The icon and flag change before the listener is told, and the listener receives the new
        // value.
        setFollowing(!following)
        listener?.onFollowToggled(following)
    }

    private fun onRecordClick(v: View) {
        val program = program
        val recordStatus = recordStatus
        // Clicks are ignored until both a program is bound and its record status has arrived.
        if (program != null && recordStatus != null) {
            listener?.onRecordClicked(program, recordStatus)
        }
    }

    private fun onTrailerClick(v: View) {
        listener?.onTrailerClicked()
    }

    private fun onShareClick(v: View) {
        listener?.onShareClicked()
    }

    private fun onDownloadClick(v: View) {
        notifyDownloadChanged()
    }

    private fun onActionClick(v: View) {
        listener?.onActionClicked(actions)
    }

    private fun onDetailsResult(detailsResult: DataResult<*>?) {
        // Non-success results are ignored, so any follow and episodes observers from an earlier
        // success stay in place.
        if (detailsResult is DataResult.Success) {
            val details = detailsResult.result as ContentDetails
            followLive?.removeObserver(followObserver)
            // Follow state is keyed by id, group id and universe of the loaded details; episodes
            // use only id and group id.
            followLive = downloadViewModel.observeContentWithUniverse(details.id, details.groupId, details.universe).also { it.observe(fragment.viewLifecycleOwner, followObserver) }
            episodesLive?.removeObserver(episodesObserver)
            episodesLive = downloadViewModel.observeEpisodes(details.id, details.groupId).also { it.observe(fragment.viewLifecycleOwner, episodesObserver) }
        }
    }

    interface Listener {
        fun onActionsChanged(actions: List<PlayableItem>)
        fun onTrailerClicked()
        fun onShareClicked()
        fun onRecordClicked(program: Program, status: RecordFeatureState)
        fun onActionClicked(actions: List<PlayableItem>)
        fun onFollowToggled(following: Boolean)
        fun onDownloadItemClicked(item: DownloadItem)
    }
}
