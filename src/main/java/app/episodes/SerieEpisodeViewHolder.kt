/*
 * Binds one episode tile in a RecyclerView, showing the title, duration, artwork, parental badge,
 * synopsis, availability labels, an action icon, watch progress and per-option download status.
 * bind() stores the episode, its options and the series, then registers LiveData observers on two
 * view models: one shared at activity scope for downloads and one owned by the parent fragment for
 * episode details. Download states from the episode view model call updateDownloadState, which
 * re-registers observers on each offered option's download item. Those observers feed
 * onDownloadItemChanged, which remembers the item so a tap on the download icon opens it instead
 * of requesting a new download. bind must run before unbind, and unbind detaches every observer
 * before the holder is reused.
 */
package app.episodes

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.base.R
import app.browse.ImageFormat
import app.browse.TileSize
import app.content.ContinueWatching
import app.download.DownloadItem
import app.download.DownloadPlaceholder
import app.download.ui2.DownloadUtils
import app.download.ui2.DownloadViewModel
import app.download.ui2.bindProgress
import app.download.ui2.showIndeterminate
import app.extension.extendTouchArea
import app.extension.StringExtension.fromHtmlSafe
import app.extension.getBadgeResource
import app.extension.ImageUtils
import app.extension.getOptionLabel
import app.extension.getStartTimeLabel
import app.extension.isRecentlyStarted
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setJustified
import app.extension.setStrikeThrough
import app.extension.setVisible
import app.fip.ContentDetailViewModel
import app.product.Gen8ContentOptions
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.v2.model.DataResult
import com.bumptech.glide.Glide
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The portrait flag chooses 2:3 or 16:9 artwork. The progressEnabled flag, together with
 * isDownloadable, decides whether any download UI is shown or any download observer is registered.
 */
class SerieEpisodeViewHolder(
    itemView: View,
    private val portrait: Boolean,
    private val fragment: Fragment,
    private val listener: EpisodeItemListener,
    private val progressEnabled: Boolean,
) : RecyclerView.ViewHolder(itemView) {

    /**
     * Callbacks raised on taps. The options argument is whatever bind last stored and may be null.
     */
    interface EpisodeItemListener {
        fun onPlayClicked(episode: ContentDetails, availability: Gen8ContentOptions?)
        fun onInfoClicked(episode: ContentDetails, availability: Gen8ContentOptions?)
        fun onDownloadRequested(
            playableItems: List<PlayableItem>,
            episode: ContentDetails,
            serie: Gen8SerieInfo?,
        )
        fun onDownloadItemClicked(item: DownloadItem)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(SerieEpisodeViewHolder::class.java)
    }

    /**
     * The Glide request manager uses the item view's context. unbind clears the thumbnail through
     * it, so a late load for a previous episode does not land in a recycled tile.
     */
    private val requestManager = Glide.with(itemView.context)
    /**
     * The required views use !!, so a layout variant missing any of these ids fails when the
     * holder is constructed rather than during bind.
     */
    private val rootLayout = itemView.findViewById<ConstraintLayout>(R.id.tile_content_root)!!
    private val progressBar = itemView.findViewById<ProgressBar>(R.id.tile_content_progress)!!
    private val synopsis = itemView.findViewById<TextView>(R.id.tile_content_synopsis)!!
    private val titleView = itemView.findViewById<TextView>(R.id.tile_content_title)!!
    private val durationView = itemView.findViewById<TextView>(R.id.tile_content_duration)!!
    private val thumbnail = itemView.findViewById<ImageView>(R.id.tile_content_thumbnail)!!
    private val parentalRatingView = itemView.findViewById<ImageView>(R.id.tile_content_parental_rating)!!
    private val availabilityView = itemView.findViewById<TextView>(R.id.tile_content_availability)!!
    private val diffusionView = itemView.findViewById<TextView>(R.id.tile_content_diffusionTime)!!
    private val newFlagView = itemView.findViewById<View>(R.id.tile_content_new_banner)!!
    private val actionIcon = itemView.findViewById<android.widget.ImageView>(R.id.tile_content_action_icon)!!

    // Optional views: not every layout variant contains them
    private val downloadIcon: ImageView? = itemView.findViewById(R.id.tile_content_download_icon)
    private val downloadProgressBar: ProgressBar? = itemView.findViewById(R.id.tile_content_download_progress)
    private val infoButton: TextView? = itemView.findViewById(R.id.tile_content_info)

    // Download view model is shared at activity scope
    private val downloadViewModelLazy = fragment.viewModels<DownloadViewModel>(
        ownerProducer = { fragment.requireActivity() },
        factoryProducer = { DownloadViewModel.FACTORY },
    )
    /**
     * The owner is requireParentFragment(), so the fragment must be a child fragment. Otherwise
     * the first access to the view model throws.
     */
    private val episodeViewModelLazy = fragment.viewModels<ContentDetailViewModel>(
        ownerProducer = { fragment.requireParentFragment() },
        factoryProducer = { ContentDetailViewModel.factory },
    )

    /**
     * unbind and the click listeners read this property, so calling either before the first bind
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var episode: ContentDetails
    private var contentAvailability: Gen8ContentOptions? = null
    private var serieInfo: Gen8SerieInfo? = null
    private var downloadItem: DownloadItem? = null
    /**
     * This is the last state received from getDownloadLive. onDownloadItemChanged checks it so
     * item updates do not replace the indeterminate spinner while the download is IN_PROGRESS.
     */
    private var downloadState = ContentDetailViewModel.DownloadState.NONE
    /**
     * bindLabels derives this value. The thumbnail click handler reads it at tap time to choose
     * between play and info.
     */
    private var buttonType = ButtonType.NONE
    private var progressData: LiveData<ContinueWatching?>? = null
    /**
     * Both lists keep the observed LiveData so they can be detached in unbind, or before
     * re-observing, without stacking observers on a reused holder.
     */
    private val downloadObservers = mutableListOf<LiveData<*>>()
    private val progressObservers = mutableListOf<LiveData<ContentDetailViewModel.DownloadState>>()

    /**
     * A single observer instance lets unbind remove exactly the observer that bind attached to
     * progressData.
     */
    private val progressObserver = Observer<ContinueWatching?> { onProgressChanged(it) }

    init { synopsis.setJustified()
    }

    /**
     * Everything here is observed with fragment.viewLifecycleOwner. Each removeObservers call
     * therefore drops every observer tied to that owner on the given LiveData.
     */
    fun unbind() {
        requestManager.clear(thumbnail)
        infoButton?.setOnClickListener(null)
        itemView.setOnClickListener(null)
        // This also clears observers on the download state keyed by the episode's own id, in
        // addition to the per-option lists below.
        getDownloadViewModel().getDownloadState(DownloadPlaceholder.secondary, episode.id)
            .removeObservers(fragment.viewLifecycleOwner)
        progressData?.removeObserver(progressObserver)
        progressObservers.forEach { it.removeObservers(fragment.viewLifecycleOwner) }
        progressObservers.clear()
        downloadObservers.forEach { it.removeObservers(fragment.viewLifecycleOwner) }
        downloadObservers.clear()
    }

    fun bind(item: EpisodePagedData, serieInfo: Gen8SerieInfo?, selected: Boolean, showSynopsis: Boolean) {
        episode = item.episode
        contentAvailability = item.genContentOption
        this.serieInfo = serieInfo
        // Resetting these values stops the download item and progress of the previously bound
        // episode from carrying over to this one.
        downloadItem = null
        progressBar.progress = 0
        // This is the watch-progress stream for this episode; each emission goes to
        // onProgressChanged.
        progressData = getEpisodeViewModel().observeEpisodes(episode.id, episode.id)
        progressData?.observe(fragment.viewLifecycleOwner, progressObserver)

        // The subtitle is preferred over the title. With subtitle "Pilot" and episodeNumber 3 the
        // text is "3 - Pilot". A null or 0 number leaves the text unprefixed.
        var title = if (TextUtils.isEmpty(episode.subtitle)) episode.title else episode.subtitle
        episode.episodeNumber?.takeIf { it > 0 }?.let {
            title = String.format("%s - %s", it.toString(), title)
        }

        titleView.text = title

        // The duration is in seconds. A null duration clears the text, so a recycled view does not
        // show the old value.
        episode.duration?.let { durationInSec ->
            durationView.text = formatDuration(durationInSec)
        } ?: run {
            durationView.text = ""
        }

        // The placeholder colour appears while the image loads and stays there if the load fails.
        requestManager
            .load(
                ImageUtils.getImageUrl(
                    episode.images,
                    thumbnail.context,
                    if (portrait) ImageFormat.FORMAT_2_3 else ImageFormat.FORMAT_16_9,
                    TileSize.SMALL,
                ),
            )
            .placeholder(R.color.tile_placeholder)
            .error(R.color.tile_placeholder)
            .into(thumbnail)

        // A tap anywhere on the tile opens info. A tap on the thumbnail plays only when buttonType
        // is PLAY at tap time. Since bindLabels sets buttonType later in bind, the handler must
        // read the field instead of capturing a value.
        itemView.setOnClickListener { listener.onInfoClicked(episode, contentAvailability) }
        thumbnail.setOnClickListener {
            if (buttonType == ButtonType.PLAY) {
                listener.onPlayClicked(episode, contentAvailability)
            } else {
                listener.onInfoClicked(episode, contentAvailability)
            }
        }

        // A null badge resource hides the rating view.
        val ratingDrawableRes = episode.getBadgeResource()
        if (ratingDrawableRes == null) {
            parentalRatingView.setGone()
        } else {
            parentalRatingView.setVisible()
            parentalRatingView.setImageDrawable(ContextCompat.getDrawable(itemView.context, ratingDrawableRes))
        }

        // The synopsis appears only when requested and the description is non-empty. Its HTML is
        // rendered through fromHtmlSafe.
        if (showSynopsis) {
            if (episode.description?.isNotEmpty() == true) {
                synopsis.text = episode.description.fromHtmlSafe()
                synopsis.setVisible()
            } else {
                synopsis.text = null
                synopsis.setGone()
            }
        } else {
            synopsis.setGone()
        }

        // The info button stays hidden here but is still wired to the same info callback as the
        // tile.
        infoButton?.setGone()
        infoButton?.setStrikeThrough()
        infoButton?.setOnClickListener { listener.onInfoClicked(episode, contentAvailability) }
        // This starts download UI from the NONE state. bindLabels then observes getDownloadLive,
        // and a LiveData that already holds a value delivers it to an active observer, which
        // re-runs updateDownloadState with the real state.
        updateDownloadState()
        bindLabels()
        itemView.isSelected = selected
    }

    /**
     * Leftover seconds are dropped and %2d pads to width 2. For example, 3725 gives " 1h  2min",
     * trimmed to "1h  2min"; 300 gives "5min"; 59 gives "0min".
     */
    private fun formatDuration(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        return if (hours > 0) {
            String.format("%2dh %2dmin", hours, minutes).trim()
        } else {
            String.format("%2dmin", minutes).trim()
        }
    }

    /**
     * Downloads count as possible only when the download feature is enabled and at least one
     * playable item's offer is downloadable. Null options or an empty list give false.
     */
    private fun isDownloadable(): Boolean {
        if (!getDownloadViewModel().isEnabled()) {
            return false
        }
        return contentAvailability?.playableItems?.any { option ->
            option.option?.findPlayableOffer()?.downloadable == true
        } == true
    }

    /**
     * The default NONE is what bind passes. Old option observers are always removed first, so
     * repeated state changes do not accumulate observers.
     */
    private fun updateDownloadState(state: ContentDetailViewModel.DownloadState = ContentDetailViewModel.DownloadState.NONE) {
        downloadObservers.forEach { it.removeObservers(fragment.viewLifecycleOwner) }
        downloadObservers.clear()

        if (progressEnabled && isDownloadable()) {
            downloadIcon?.extendTouchArea(10f)
            downloadState = state
            // Forgetting the item on DELETED makes the next icon tap request a fresh download
            // instead of opening the removed one.
            if (state == ContentDetailViewModel.DownloadState.DELETED) {
                downloadItem = null
            }
            // While IN_PROGRESS only a spinner shows and no item observers are registered. Any
            // other state shows the download icon and observes each offered option's DownloadItem.
            if (state == ContentDetailViewModel.DownloadState.IN_PROGRESS) {
                downloadIcon?.setInvisible()
                downloadProgressBar?.showIndeterminate()
            } else {
                downloadIcon?.setVisible()
                downloadProgressBar?.setInvisible()
                downloadIcon?.setImageResource(R.drawable.ic_download)
                val optionIds = DownloadUtils.getOfferedOptionIds(contentAvailability?.playableItems)
                optionIds.forEach { optionId ->
                    val optionState = getDownloadViewModel().getDownloadState(DownloadPlaceholder.secondary, optionId)
                    downloadObservers.add(optionState)
                    optionState.observe(fragment.viewLifecycleOwner) { onDownloadItemChanged(optionId, it) }
                }
            }
        } else {
            downloadIcon?.setGone()
            downloadProgressBar?.setGone()
        }
    }

    /**
     * The second parameter holds the DownloadItem. With several offered options, downloadItem
     * keeps whichever option emitted last. A null item resets the icon to the plain download
     * image.
     */
    private fun onDownloadItemChanged(itemId: String, id: DownloadItem?) {
        downloadIcon?.setVisible()
        id?.let { item ->
            downloadItem = item
            if (downloadState != ContentDetailViewModel.DownloadState.IN_PROGRESS) {
                downloadIcon?.setVisible()
                downloadIcon?.setImageResource(DownloadUtils.getStatusLabel(item.downloadStatus))
                downloadProgressBar?.bindProgress(item.downloadStatus, item.progress)
            }
        } ?: run {
            downloadItem = null
            downloadIcon?.setImageResource(R.drawable.ic_download)
            downloadProgressBar?.setInvisible()
        }
    }

    /**
     * Each state emitted by the episode view model's getDownloadLive rebuilds the download UI.
     */
    private fun onDownloadStateChanged(state: ContentDetailViewModel.DownloadState) {
        updateDownloadState(state)
    }

    /**
     * This also hides the watch progress bar. The bar reappears only when onProgressChanged next
     * receives non-null progress. ButtonType.NONE sets resource 0, which clears the icon.
     */
    private fun updateButtonIcon() {
        progressBar.setGone()
        when (buttonType) {
            ButtonType.PLAY -> actionIcon.setImageResource(R.drawable.ic_play)
            ButtonType.INFO -> actionIcon.setImageResource(R.drawable.ic_info)
            ButtonType.EURO -> actionIcon.setImageResource(R.drawable.ic_euro)
            ButtonType.NONE -> actionIcon.setImageResource(0)
        }
    }

    /**
     * The bar's maximum is the duration converted to milliseconds, so the offset is treated as
     * milliseconds. With a duration of 1800 s the maximum is 1,800,000, and an offset of 900,000
     * fills half the bar. Missing progress or duration resets and hides the bar.
     */
    private fun onProgressChanged(continueWatching: ContinueWatching?) {
        if (continueWatching != null && episode.duration != null) {
            val offset = continueWatching.watchingOffset
            progressBar.max = episode.duration!! * 1000
            progressBar.progress = offset.toInt()
            progressBar.setVisible()
        } else {
            progressBar.progress = 0
            progressBar.setGone()
        }
    }

    /**
     * Option state observers are rebuilt on every call. Each of the three labels below is hidden
     * when the options are null or the label or flag is absent.
     */
    private fun bindLabels() {
        progressObservers.forEach { it.removeObservers(fragment.viewLifecycleOwner) }
        progressObservers.clear()
        buttonType = resolveButtonType(contentAvailability)
        updateButtonIcon()
        if (isDownloadable() && progressEnabled) {
            val optionIds = DownloadUtils.getOfferedOptionIds(contentAvailability?.playableItems)
            optionIds.forEach { optionId ->
                val optionState = getEpisodeViewModel().getDownloadLive(optionId)
                progressObservers.add(optionState)
                optionState.observe(fragment.viewLifecycleOwner) { onDownloadStateChanged(it) }
            }
            // The icon click handler is set only when downloads are enabled for this episode.
            downloadIcon?.setOnClickListener { onDownloadRequested() }
        }

        contentAvailability?.let { availability ->
            availability.getOptionLabel(itemView.context)?.let { label ->
                availabilityView.text = label
                availabilityView.setVisible()
            } ?: run { availabilityView.setGone() }
        } ?: availabilityView.setGone()

        contentAvailability?.let { availability ->
            availability.getStartTimeLabel(itemView.context)?.let { label ->
                diffusionView.text = label
                diffusionView.setVisible()
            } ?: run { diffusionView.setGone() }
        } ?: diffusionView.setGone()

        contentAvailability?.let { availability ->
            if (availability.isRecentlyStarted()) {
                newFlagView.setVisible()
            } else {
                newFlagView.setGone()
            }
        } ?: newFlagView.setGone()
    }

    private fun getEpisodeViewModel(): ContentDetailViewModel = episodeViewModelLazy.value

    private fun getDownloadViewModel(): DownloadViewModel = downloadViewModelLazy.value

    /**
     * Null options give NONE. Options with no playable items give EURO if any option is active and
     * INFO otherwise. Any playable item gives PLAY. For example, an empty playable list with one
     * active option shows the euro icon.
     */
    private fun resolveButtonType(availability: Gen8ContentOptions?): ButtonType = when {
        availability == null -> ButtonType.NONE
        availability.playableItems.isEmpty() -> {
            val activeOption = availability.options.firstOrNull { it.isActive }
            if (activeOption != null) ButtonType.EURO else ButtonType.INFO
        }
        else -> ButtonType.PLAY
    }

    /**
     * Nothing happens while the options are null. A remembered download item is opened. Otherwise
     * a download is requested for all playable items, together with the episode and series.
     */
    private fun onDownloadRequested() {
        val availability = contentAvailability ?: return
        downloadItem?.let {
            listener.onDownloadItemClicked(it)
        } ?: run {
            val playableItems = availability.playableItems
            listener.onDownloadRequested(playableItems, episode, serieInfo)
        }
    }

    /**
     * These values map to the action icons in updateButtonIcon. PLAY is also the only value that
     * makes a thumbnail tap start playback.
     */
    private enum class ButtonType {
        PLAY,
        INFO,
        EURO,
        NONE,
    }
}
