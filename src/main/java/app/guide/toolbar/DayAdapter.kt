/*
 * Builds a fixed list of seven day entries starting from the current day, and shows each as a row
 * whose label is bold when the entry falls on the same day as the reference timestamp. The
 * constructor fills the list once. RecyclerView then creates holders through onCreateViewHolder
 * and binds entries by position. A click on a row passes that entry's timestamp to the listener,
 * and once release has cleared the listener, clicks do nothing.
 */
package app.guide.toolbar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.base.ResourceIds
import app.extension.isSameDay
import app.extension.isToday
import app.extension.isTomorrow
import app.extension.makeBold
import app.extension.resetBold
import app.ui.binding.ItemBinding
import org.slf4j.LoggerFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DayAdapter(context: Context, referenceTimestamp: Long, private var listener: OnDaySelectedListener?) :
    RecyclerView.Adapter<DayAdapter.DayViewHolder>(), Releasable {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DayAdapter::class.java)

        /**
         * This formatter is shared by every instance, and Locale.getDefault() is read only once,
         * when the companion object is first initialized.
         */
        private val DAY_FORMAT: SimpleDateFormat = SimpleDateFormat("EEEE d", Locale.getDefault())
    }

    /**
     * The reference day time calendar
     */
    private val referenceDateCalendar: Calendar = Calendar.getInstance()

    /**
     * The list of days to display
     */
    private val items: ArrayList<DayItem> = arrayListOf()

    init {
        referenceDateCalendar.timeInMillis = referenceTimestamp

        // Initialize adapter data
        val calendar = Calendar.getInstance()
        // Only seconds and milliseconds are cleared, so the first entry keeps the current hour and
        // minute.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        for (i in 0 until 7) {
            when {
                calendar.isToday() -> items.add(DayItem(calendar.timeInMillis, context.getString(ResourceIds.today)))
                calendar.isTomorrow() -> items.add(
                    DayItem(
                        calendar.timeInMillis, context.getString(
                            ResourceIds.tomorrow
                        )
                    )
                )
                else -> {
                    // Apply capitalization on first letter of the day name
                    var dayString = DAY_FORMAT.format(calendar.time)
                    // Only the first character is upper-cased and the rest is kept as formatted,
                    // so "monday 3" becomes "Monday 3".
                    dayString = dayString.substring(0, 1).uppercase(Locale.getDefault()) + dayString.substring(1)

                    items.add(DayItem(calendar.timeInMillis, dayString))
                }
            }
            // Once the first entry is stored, the time moves to 21:00, and every later entry
            // carries that time. For example, at 14:37 on day D the list is D at 14:37:00, then
            // D+1 through D+6 at 21:00:00.
            if (i == 0) {
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.HOUR_OF_DAY] = 21
            }
            // Adding to DAY_OF_MONTH carries over month and year ends, so the seven days stay
            // consecutive.
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return DayViewHolder(ItemBinding.inflate(inflater, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Only the listener is dropped. The items and existing holders stay, and later clicks reach
     * nothing.
     */
    override fun release() {
        listener = null
    }

    inner class DayViewHolder(private val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(day: DayItem) {
            val cal: Calendar = Calendar.getInstance()
            cal.timeInMillis = day.ts
            binding.guideToolbarDrawerItemTitle.text = day.label

            // Highlighting rests on isSameDay against the reference calendar, not on exact
            // timestamps. The else branch is needed because holders are recycled and may still
            // carry bold text from an earlier row.
            if (cal.isSameDay(referenceDateCalendar)) {
                binding.guideToolbarDrawerItemTitle.makeBold()
            } else {
                binding.guideToolbarDrawerItemTitle.resetBold()
            }

            // The click handler is set again on every bind so that a recycled holder reports the
            // entry it now shows.
            itemView.setOnClickListener { view -> onClick(day, view) }
        }

        private fun onClick(day: DayItem, view: View) {
            listener?.onDaySelected(day.ts)
        }
    }

    interface OnDaySelectedListener {
        fun onDaySelected(timestamp: Long)
    }

    /**
     * Two items are equal when both timestamp and label match, and hashCode combines the same two
     * fields with the 31 multiplier, so equal items hash alike.
     */
    class DayItem(val ts: Long, val label: String) {
        override fun toString(): String {
            return "DayItem(ts=$ts, label=$label)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DayItem) return false

            if (ts != other.ts) return false
            if (label != other.label) return false

            return true
        }

        override fun hashCode(): Int {
            var result = ts.hashCode()
            result = 31 * result + label.hashCode()
            return result
        }
    }
}
