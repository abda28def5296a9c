/*
 * Shows a list of broadcasts, each row with a poster, a time range, a relative-time subtitle, a
 * record button and a reminder button, plus an optional toggle row for long lists. The adapter
 * holds the list and the `expanded` flag, and these decide the row count and which row is the
 * toggle. Each item holder observes record and reminder LiveData from the two view models, bound
 * to the fragment's view lifecycle. It redraws its buttons whenever a new state arrives. Clicks
 * are passed to `listener`. Observers are swapped on each `bind` and removed in `onViewRecycled`,
 * so a reused row stops following its old broadcast.
 */
package app.broadcast.rail

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.base.ColorResources
import app.base.Dimens
import app.base.Drawables
import app.base.Layouts
import app.base.ResourceIds
import app.base.ViewIds
import app.browse.Gen8BroadcastOnItem
import app.core.DateUtils
import app.core.ThemeAttributes
import app.extension.extendTouchArea
import app.extension.getStatusLabelRes
import app.extension.setGone
import app.extension.setInvisible
import app.extension.setOnSafeClickListener
import app.extension.setVisible
import app.record.RecordViewModel
import ci.RecordFeatureState
import app.reminder.ReminderViewModel
import app.reminder4.ScheduleError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.record.model.RecordProgramStatus
import com.bumptech.glide.Glide
import org.slf4j.LoggerFactory

class BroadcastListAdapter(
    private val fragment: Fragment,
    private val recordViewModel: RecordViewModel,
    private val reminderViewModel: ReminderViewModel
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * The ordinal of each entry is the view type number, and `onCreateViewHolder` maps that number
     * back through `entries`.
     */
    private enum class ViewType {
        ITEM,
        SEE_MORE
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(BroadcastListAdapter::class.java)
    }

    /**
     * Receives every record, reminder, catch-up and error click from the rows; if it is null,
     * clicks do nothing.
     */
    var listener: ItemActionListener? = null
    private var broadcasts: List<Gen8BroadcastOnItem> = ArrayList()
    /**
     * While true and the list has more than three broadcasts, only the first three rows plus the
     * toggle row are shown. It is not reset when a new list is set.
     */
    var expanded = true

    /**
     * A toggle row is added only above three broadcasts; three or fewer are always all shown.
     */
    private fun isCollapsible() = broadcasts.size > 3

    /**
     * Replaces the whole list and redraws every row, with no per-item diffing.
     */
    fun setBroadcasts(broadcastOnItems: List<Gen8BroadcastOnItem>) {
        this.broadcasts = broadcastOnItems
        notifyDataSetChanged()
    }

    /**
     * Example with 5 broadcasts: expanded gives 4 rows (three items and the toggle); not expanded
     * gives 6 (five items and the toggle); with 3 broadcasts it gives 3 rows and no toggle.
     */
    override fun getItemCount() = if (isCollapsible() && expanded) {
        4
    } else if (isCollapsible() && !expanded) {
        broadcasts.size + 1
    } else {
        broadcasts.size
    }

    override fun getItemViewType(position: Int): Int {
        // The toggle is always the last position, and only when the list is collapsible; in the
        // 5-broadcast expanded case position 3 is the toggle and positions 0–2 are items.
        return if (!isCollapsible() || (itemCount - 1 != position)) {
            ViewType.ITEM.ordinal
        } else {
            ViewType.SEE_MORE.ordinal
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        when (viewHolder) {
            is BroadcastItemHolder -> viewHolder.bind(broadcasts[position])
            is SeeMoreHolder -> viewHolder.bind(expanded)
        }
    }

    /**
     * `index` is the view type from `getItemViewType`, that is, a `ViewType` ordinal.
     */
    override fun onCreateViewHolder(parent: ViewGroup, index: Int): ViewHolder {
        return when (ViewType.entries[index]) {
            ViewType.ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    Layouts.broadcastItem, parent, false
                )
                BroadcastItemHolder(view, fragment)
            }
            ViewType.SEE_MORE -> {
                // The cast requires the see-more layout's root to be a TextView.
                val view = LayoutInflater.from(parent.context)
                    .inflate(
                        Layouts.seeMore,
                        parent, false
                    ) as TextView
                SeeMoreHolder(view)
            }
        }
    }

    override fun onViewRecycled(viewHolder: ViewHolder) {
        // Only item rows hold LiveData observers to detach; toggle rows hold none.
        if (viewHolder is BroadcastItemHolder) {
            viewHolder.unbind()
        }
    }

    inner class BroadcastItemHolder(view: View, private val fragment: Fragment) :
        ViewHolder(view) {

        /**
         * Each view lookup is forced non-null, so the item layout must contain every one of these
         * ids.
         */
        private val recordButton: ImageView =
            itemView.findViewById<ImageView>(ViewIds.recordButton)!!
        private val recordProgress: ProgressBar =
            itemView.findViewById<ProgressBar>(ViewIds.recordProgress)!!
        private val reminderButton: ImageView =
            itemView.findViewById<ImageView>(ViewIds.reminderButton)!!
        private val posterImage: ImageView = itemView.findViewById<ImageView>(ViewIds.posterImage)!!
        private val titleText: TextView = itemView.findViewById<TextView>(ViewIds.titleText)!!
        private val subtitleText: TextView = itemView.findViewById<TextView>(ViewIds.subtitleText)!!

        /**
         * Row state: `broadcast` is the bound item, and the two states are the latest values
         * pushed by the observed LiveData.
         */
        private var broadcast: Gen8BroadcastOnItem? = null
        private var recordStatus: RecordFeatureState? = null
        private var recordLiveData: LiveData<RecordFeatureState>? = null
        private var reminderLiveData: LiveData<DataResult<Boolean>>? = null
        private var reminderResult: DataResult<Boolean>? = null

        private val recordObserver = Observer<RecordFeatureState> { state ->
            onRecordStatus(state)
        }

        private val reminderObserver = Observer<DataResult<Boolean>> { result ->
            onReminderResult(result)
        }

        init {
            // Set once per holder. The handler reads the current fields at click time, so it
            // follows whatever broadcast is bound now.
            recordButton.setOnSafeClickListener { handleRecordClick(it) }
        }

        private fun handleRecordClick(view: View) {
            val datas = broadcast
            val status = recordStatus
            // A click before the first record state arrives, or before binding, is ignored.
            if (status == null || datas == null) return
            listener?.onRecordClick(datas, status)
        }

        /**
         * Detaches from the previous broadcast's reminder data and hides the button. The button
         * becomes visible again only when the new LiveData delivers a result. It stays hidden when
         * the broadcast has no diffusion id or the view model returns no LiveData.
         */
        private fun bindReminder() {
            reminderLiveData?.removeObserver(reminderObserver)

            reminderButton.setGone()
            val diffusionId = broadcast?.diffusionId ?: return
            val startTime = broadcast?.startDate ?: return
            reminderLiveData = reminderViewModel.loadReminderLiveData(diffusionId, startTime)?.apply {
                observe(fragment.viewLifecycleOwner, reminderObserver)
            }
        }

        private fun updateRecordButton() {
            recordStatus?.apply {
                // Widens the tappable area around the small icon each time the button is redrawn.
                recordButton.extendTouchArea(10f)
                when (this) {
                    is RecordFeatureState.FeatureAvailable -> {
                        // While an action is pending, the spinner replaces the button. INVISIBLE
                        // keeps the button's space so the row does not shift.
                        if (recordProgramStatus.status == RecordProgramStatus.Status.RECORD_ACTION_PENDING) {
                            recordProgress.setVisible()
                            recordButton.setInvisible()
                        } else {
                            recordProgress.setGone()
                            recordButton.setVisible()
                            recordButton.setImageResource(recordProgramStatus.getStatusLabelRes())
                        }
                    }
                    else -> {
                        recordProgress.setGone()
                        recordButton.setVisible()
                        recordButton.setImageResource(Drawables.recordIdle)
                    }
                }
            } ?: run {
                // With no state yet, neither the button nor the spinner is shown.
                recordButton.setGone()
                recordProgress.setGone()
            }
        }

        private fun updateReminderButton() {
            reminderResult?.apply {
                when (this) {

                    is DataResult.Failure -> {
                        // AlreadyExists is tinted like an active reminder, and the listed errors
                        // use the default icon color. Any other error leaves the previous tint
                        // unchanged.
                        when (val error = this.error) {
                            is ScheduleError.AlreadyExists -> {
                                reminderButton.setColorFilter(ContextCompat.getColor(itemView.context, ColorResources.accentColor))
                            }
                            is ScheduleError.BackgroundRestricted,
                            is ScheduleError.TooLate,
                            is ScheduleError.ReminderNotificationChannelDisabled,
                            is ScheduleError.ProgramAlreadyStarted,
                            is ScheduleError.CannotScheduleExactAlarms,
                            is ScheduleError.MissingPostNotificationPermission -> {
                                val color = ThemeAttributes.getColorAttr(itemView.context, Dimens.defaultIconColorAttr)
                                reminderButton.setColorFilter(color)
                            }
                        }

                        // In the failure case a tap reports the error instead of toggling a
                        // reminder.
                        reminderButton.setOnClickListener { handleErrorClick(this, it) }
                    }

                    is DataResult.Success -> {
                        // `true` means a reminder exists: accent tint, and a tap goes to the
                        // reminder action. `false` means default tint, and a tap goes to catch-up.
                        if (this.result) {

                            reminderButton.setColorFilter(ContextCompat.getColor(itemView.context, ColorResources.accentColor))
                            reminderButton.setOnSafeClickListener { handleReminderClick(it) }
                        } else {

                            val color = ThemeAttributes.getColorAttr(itemView.context, Dimens.defaultIconColorAttr)
                            reminderButton.setColorFilter(color)
                            reminderButton.setOnSafeClickListener { handleCatchUpClick(it) }
                        }
                    }

                }
                reminderButton.setVisible()
            } ?: reminderButton.setGone()
        }

        private fun handleReminderClick(view: View) {
            val datas = broadcast ?: return
            listener?.onReminderClick(datas)
        }

        private fun handleCatchUpClick(view: View) {
            val datas = broadcast ?: return
            listener?.onCatchUpClick(datas)
        }

        /**
         * This handler is attached only in the Failure branch of `updateReminderButton`, so the
         * cast matches the result it receives.
         */
        private fun handleErrorClick(result: DataResult<Boolean>, view: View) {
            listener?.onErrorClick((result as DataResult.Failure).error)
        }

        /**
         * Order matters: the record state is cleared and the button redrawn before observing new
         * data, so a recycled row never shows the previous broadcast's record icon.
         */
        fun bind(broadcastOnItem: Gen8BroadcastOnItem) {
            broadcast = broadcastOnItem

            // An empty URL skips the load and clears the poster.
            if (!TextUtils.isEmpty(broadcastOnItem.logoUrl)) {
                Glide.with(itemView.context).load(broadcastOnItem.logoUrl).into(posterImage)
            } else {
                Glide.with(itemView.context).clear(posterImage)
            }
            // The title joins the start as a relative date with the end as a formatted date, for
            // example "<start> - <end>".
            titleText.text = String.format(
                "%s - %s",
                DateUtils.formatRelativeDate(itemView.context, broadcastOnItem.startDate),
                DateUtils.formatDate(itemView.context, broadcastOnItem.endDate)
            )


            // On air: shows elapsed time if the start was within the last 1,800,000 ms (30
            // minutes), otherwise the live label. For example, a start 600,000 ms ago gives
            // `formatLongDuration(600)`. A zero or negative start date always gives the live
            // label.
            if (broadcastOnItem.isOnAir == true) {
                // started less than 30 minutes ago
                if (broadcastOnItem.startDate > 0 && (broadcastOnItem.startDate >= System.currentTimeMillis() - 1800000L)) {
                    val time = System.currentTimeMillis() - broadcastOnItem.startDate
                    val sDuration = DateUtils.formatLongDuration(time / 1000)
                    subtitleText.text =
                        itemView.context.getString(ResourceIds.startedAgoText, sDuration)
                } else {
                    subtitleText.text = itemView.context.getString(ResourceIds.liveNowText)
                }
                subtitleText.setVisible()
            } else {
                // starting in less than 1 hour
                if (broadcastOnItem.startDate > System.currentTimeMillis() && (broadcastOnItem.startDate <= System.currentTimeMillis() + 3600000L)) {
                    val time = broadcastOnItem.startDate - System.currentTimeMillis()
                    val sDuration = DateUtils.formatLongDuration(time / 1000)
                        subtitleText.text = itemView.context.getString(ResourceIds.startsInText, sDuration)
                    subtitleText.setVisible()
                } else {
                    subtitleText.setGone()
                }
            }

            recordLiveData?.removeObserver(recordObserver)
            recordStatus = null
            updateRecordButton()
            recordLiveData = recordViewModel.getProgramStatus(
                broadcastOnItem.epgId,
                broadcastOnItem.startDate,
                broadcastOnItem.endDate,
                broadcastOnItem.diffusionId
            )?.apply {
                // Observing with the fragment's view lifecycle owner also stops updates when the
                // fragment's view is destroyed, apart from `unbind`.
                observe(fragment.viewLifecycleOwner, recordObserver)
            }

            bindReminder()
        }

        /**
         * Called from `onViewRecycled` so that a pooled holder stops reacting to its last
         * broadcast's LiveData.
         */
        fun unbind() {
            recordLiveData?.removeObserver(recordObserver)
            reminderLiveData?.removeObserver(reminderObserver)
        }

        /**
         * Observer callbacks store the latest value and then redraw only the matching button.
         */
        private fun onRecordStatus(recordProgramStatus: RecordFeatureState) {
            recordStatus = recordProgramStatus
            updateRecordButton()
        }

        private fun onReminderResult(hasReminderDataResult: DataResult<Boolean>) {
            reminderResult = hasReminderDataResult
            updateReminderButton()
        }
    }

    inner class SeeMoreHolder(val containerView: TextView) : ViewHolder(containerView) {

        /**
         * Flipping the flag changes `getItemCount`, so the whole list is redrawn to add or drop
         * rows.
         */
        private fun toggleExpanded(view: View) {
            expanded = !expanded
            notifyDataSetChanged()
        }

        fun bind(isExpanded: Boolean) {
            // The label and icon follow the flag: `expanded` true (short list) shows the see-more
            // text and expand icon, and false shows see-less and the collapse icon.
            if (!isExpanded) {
                containerView.text = containerView.context.getString(ResourceIds.seeLessText)
                containerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.collapseIcon, 0)
            } else {
                containerView.text = containerView.context.getString(ResourceIds.seeMoreText)
                containerView.setCompoundDrawablesWithIntrinsicBounds(0, 0, Drawables.expandIcon, 0)
            }
            // The listener is replaced on every bind. Since the handler reads the adapter's
            // current flag, repeated binds behave the same.
            containerView.setOnClickListener { toggleExpanded(it) }
        }
    }
}
