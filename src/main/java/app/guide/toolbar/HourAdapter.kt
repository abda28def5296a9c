/*
 * Builds eleven time slots on the day of the reference timestamp, two hours apart starting at
 * 01:00, and shows each as a row labelled like "01h00". The list is filled once in the constructor
 * and never changed afterwards. Binding sets the label and a click handler that forwards the
 * slot's timestamp to the listener until release clears it.
 */
package app.guide.toolbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemBinding
import org.slf4j.LoggerFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HourAdapter(referenceTimestamp: Long, private var listener: OnHourSelectedListener?) :
    RecyclerView.Adapter<HourAdapter.HourViewHolder>(), Releasable {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(HourAdapter::class.java)

        /**
         * The quoted h is literal text between hours and minutes, so 13:00 formats as "13h00".
         */
        private val HOUR_FORMAT: SimpleDateFormat = SimpleDateFormat("HH'h'mm", Locale.getDefault())
    }

    /**
     * The reference day time calendar
     */
    private val referenceDateCalendar: Calendar = Calendar.getInstance()

    /**
     * The list of hours to display
     */
    private val items: ArrayList<HourItem> = arrayListOf()

    init {
        referenceDateCalendar.timeInMillis = referenceTimestamp

        // Initialize adapter data
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = referenceTimestamp   // Hours are reference to the selected day (the 'referenceTimestamp')
        // The date is kept from the reference timestamp, and the time is reset to 01:00:00.000.
        calendar[Calendar.HOUR_OF_DAY] = 1
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // Eleven entries two hours apart give 01:00, 03:00, up to 21:00, since 1 + 2 × 10 = 21.
        while (items.size < 11) {
            // Each label is formatted from the same instant that is stored as the timestamp, so
            // label and timestamp always agree.
            items.add(HourItem(calendar.timeInMillis, HOUR_FORMAT.format(calendar.time)))
            calendar.add(Calendar.HOUR_OF_DAY, 2)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HourViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return HourViewHolder(ItemBinding.inflate(inflater, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HourViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Clears only the listener. Rows remain, and clicks after this point are ignored.
     */
    override fun release() {
        listener = null
    }

    inner class HourViewHolder(private val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(hour: HourItem) {
            val cal: Calendar = Calendar.getInstance()
            cal.timeInMillis = hour.ts
            binding.guideToolbarDrawerItemTitle.text = hour.label

            // The handler is replaced on each bind so that a recycled holder reports the slot it
            // currently shows.
            itemView.setOnClickListener { view -> onClick(hour, view) }
        }

        private fun onClick(hour: HourItem, view: View) {
            listener?.onHourSelected(hour.ts)
        }
    }

    interface OnHourSelectedListener {
        fun onHourSelected(timestamp: Long)
    }

    /**
     * Items compare and hash by both timestamp and label, using the 31 multiplier.
     */
    class HourItem(val ts: Long, val label: String) {
        override fun toString(): String {
            return "HourItem(ts=$ts, label=$label)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is HourItem) return false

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
