/*
 * Shows paged episode rows and forwards each row's clicks to a host listener set with setListener.
 * Rows are told apart by episode id. The grid and large flags choose a row layout only when a view
 * holder is created. Each bind passes the series info, a highlight flag for the current episode
 * and the details flag. Changing the current episode, or the details flag, rebinds every row.
 */
package app.episodes

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import app.base.R
import app.download.DownloadItem
import app.product.Gen8ContentOptions
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.welvelia.android.gen8.core.model.Gen8SerieInfo
import org.slf4j.LoggerFactory

class EpisodesAdapter(
    private val fragment: Fragment,
    private var gridLayout: Boolean,
    private var largeLayout: Boolean,
    private var showDetails: Boolean
) :
    PagingDataAdapter<EpisodePagedData, SerieEpisodeViewHolder>(DIFF_CALLBACK),
    SerieEpisodeViewHolder.EpisodeItemListener {

    companion object {

        const val PAGE_SIZE = 8
        private var LOG = LoggerFactory.getLogger(EpisodesAdapter::class.java)

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<EpisodePagedData>() {

            // Two rows are the same item when their episode ids are equal, even if the options
            // differ.
            override fun areItemsTheSame(
                oldItem: EpisodePagedData,
                newItem: EpisodePagedData
            ): Boolean {
                return oldItem.episode.id == newItem.episode.id
            }

            // EpisodePagedData is a data class, so its string form includes both the episode's and
            // the options' string forms. Any change seen in those strings counts as changed
            // content.
            override fun areContentsTheSame(
                oldItem: EpisodePagedData,
                newItem: EpisodePagedData
            ): Boolean {
                return oldItem.toString() == newItem.toString()
            }
        }
    }

    /**
     * Implemented by the host to receive download, play and episode actions raised by the rows.
     */
    interface EpisodeActionListener {

        fun onDownload(mediaDownload: DownloadItem)

        fun onFipEpisodesWatchAction(episode: ContentDetails, genContentOption: Gen8ContentOptions? = null)

        fun onPlayableItems(
            playableItems: List<PlayableItem>,
            episode: ContentDetails,
            info: Gen8SerieInfo?
        )

        fun onEpisodeAction(episode: ContentDetails, serieInfo: Gen8SerieInfo?)
    }

    /**
     * Passed into each bind. setSerieInfo does not notify the adapter, so only rows bound later
     * get the new value.
     */
    private var serieInfo: Gen8SerieInfo? = null
    private var listener: EpisodeActionListener? = null
    /**
     * Used only to mark the matching row as current.
     */
    private var currentEpisode: ContentDetails? = null

    fun setListener(listener: EpisodeActionListener?) {
        this.listener = listener
    }


    fun setSerieInfo(info: Gen8SerieInfo?) {
        this.serieInfo = info
    }

    fun setCurrentEpisode(episode: ContentDetails?) {
        this.currentEpisode = episode
        // The highlighted row may be anywhere in the list, so all rows are rebound.
        notifyDataSetChanged()
    }

    fun setShowDetails(show: Boolean) {
        // Rows are rebound only when the flag really changes, which avoids needless full
        // refreshes.
        if (show != showDetails) {
            showDetails = show
            notifyDataSetChanged()
        }
    }

    override fun onDownloadItemClicked(mediaDownload: DownloadItem) {
        listener?.onDownload(mediaDownload)
    }

    override fun onDownloadRequested(
        playableItems: List<PlayableItem>,
        episode: ContentDetails,
        info: Gen8SerieInfo?
    ) {
        // The holder's own series info is forwarded as given, not this adapter's field.
        listener?.onPlayableItems(playableItems, episode, info)
    }

    override fun onBindViewHolder(holder: SerieEpisodeViewHolder, position: Int) {
        bindEpisodeViewHolder(holder, position)
    }

    override fun onViewRecycled(holder: SerieEpisodeViewHolder) {
        recycleEpisodeViewHolder(holder)
    }

    override fun onPlayClicked(episode: ContentDetails, genContentOption: Gen8ContentOptions?) {
        listener?.onFipEpisodesWatchAction(episode, genContentOption)
    }

    /**
     * In grid layout, info starts the watch action with the options. In list layout, it opens the
     * episode action with the series info instead.
     */
    override fun onInfoClicked(episode: ContentDetails, genContentOption: Gen8ContentOptions?) {
        if (gridLayout)
            listener?.onFipEpisodesWatchAction(episode, genContentOption)
        else
            listener?.onEpisodeAction(episode, serieInfo)
    }

    fun bindEpisodeViewHolder(viewHolder: SerieEpisodeViewHolder, i: Int) {
        // The highlight flag is true only when a current episode is set and its id equals this
        // row's id.
        val episodePagedData = getItem(i) as EpisodePagedData
        viewHolder.bind(
            episodePagedData,
            serieInfo,
            currentEpisode != null && episodePagedData.episode.id == currentEpisode!!.id,
            showDetails
        )
    }

    /**
     * Grid with large gives episode_grid_large_item, and grid alone gives episode_grid_item. The
     * list layouts follow the same rule. The last argument is true only for list layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SerieEpisodeViewHolder {
        return SerieEpisodeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    when {
                        gridLayout -> {
                            when {
                                largeLayout -> R.layout.episode_grid_large_item
                                else -> R.layout.episode_grid_item
                            }
                        }
                        else -> {
                            when {
                                largeLayout -> R.layout.episode_list_large_item
                                else -> R.layout.episode_list_item
                            }
                        }
                    }, parent, false
                ), largeLayout, fragment, this, !gridLayout
        )
    }

    /**
     * Called from onViewRecycled so the holder drops its bound state before it is reused.
     */
    fun recycleEpisodeViewHolder(viewHolder: SerieEpisodeViewHolder) {
        viewHolder.unbind()
    }

}
