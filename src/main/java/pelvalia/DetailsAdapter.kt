/*
 * Feeds a RecyclerView with up to two rows: metadata at position 0 and actions at position 1, each
 * built from a nullable data field. updateDetails fills both fields from a Record and optional
 * RecordDetails, while updateActions rebuilds only the actions field; both then redraw the whole
 * list. Row types travel as ItemType ordinals, which onCreateViewHolder maps back to the matching
 * holder. Taps on the actions row are relayed to the Listener passed to the constructor.
 */
package pelvalia

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extension.getCastingLabel
import app.extension.getEpisodeLabel
import app.extension.getStatusIconRes
import app.extension.getTimeBeforeStartLabel
import app.ui.binding.FooterBinding
import app.ui.binding.MetadataBinding
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.record.model.RecordDetails
import org.slf4j.LoggerFactory

class DetailsAdapter(private val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private val LOG = LoggerFactory.getLogger(DetailsAdapter::class.java)
    }

    private enum class ItemType {
        METADATA,
        ACTIONS
    }

    interface Listener {
        fun onActionClick()
    }

    private var metadata: MetadataViewHolder.Data? = null
    private var actions: ActionsViewHolder.Data? = null

    override fun getItemCount(): Int {
        var count = 0
        // Counts the data fields that are set, so the result is 0, 1 or 2.
        if (metadata != null) count++
        if (actions != null) count++
        return count
    }

    override fun getItemViewType(position: Int): Int {
        // Position 0 is metadata without checking the field; position 1 is valid only while
        // actions is set, and any other position throws an Error.
        if (position == 0) {
            return ItemType.METADATA.ordinal
        }

        if (position != 1 || actions == null) {
            throw Error("getItemViewType(position:$position) failed -> unknown item instance")
        }

        return ItemType.ACTIONS.ordinal
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is MetadataViewHolder -> {
                // Passes expanded as false, so a new description is measured after layout and may
                // start collapsed to three lines.
                metadata?.let { viewHolder.bind(it, false) }
            }
            is ActionsViewHolder -> {
                actions?.let { data ->
                    viewHolder.bind(data)
                    // A new forwarding listener replaces the previous one each time a recycled
                    // holder is bound.
                    viewHolder.setListener(object : ActionsViewHolder.ActionsListener {
                        override fun onActionClick() {
                            listener.onActionClick()
                        }
                    })
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the ordinal returned by getItemViewType, so indexing entries maps it back to
        // the enum.
        return when (ItemType.entries[viewType]) {
            ItemType.METADATA -> {
                val binding = MetadataBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                MetadataViewHolder(binding)
            }
            ItemType.ACTIONS -> {
                val binding = FooterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ActionsViewHolder(binding)
            }
        }
    }

    /**
     * Update only actions
     */
    fun updateActions(
        context: Context,
        record: Record
    ) {
        actions = buildActionsData(context, record)
        // Redraws every row; if the label is now missing, the count drops from 2 to 1 and the
        // actions row disappears.
        notifyDataSetChanged()
    }

    private fun buildActionsData(context: Context, record: Record): ActionsViewHolder.Data? {
        val availabilityLabel = record.getTimeBeforeStartLabel(context)

        // A null label yields null data, which leaves the actions row out of getItemCount.
        return if (availabilityLabel != null) {
            ActionsViewHolder.Data(availabilityLabel = availabilityLabel)
        } else {
            null
        }
    }

    /**
     * Update details from complete RecordDetails data
     */
    fun updateDetails(
        context: Context,
        record: Record,
        details: RecordDetails?
    ) {
        val description = details?.synopsis
        val year = details?.year?.toString()
        // Type and subtitle fall back to the Record's values when details lacks them; the other
        // fields stay null when details is null.
        val type = details?.category ?: record.category
        val castingInfo = details?.let { it.getCastingLabel(context) }
        val moralityLevel = details?.let { it.getStatusIconRes() }
        val episodeInfo = details?.let { it.getEpisodeLabel() }
        val subtitle = details?.subtitle ?: record.subtitle

        metadata = MetadataViewHolder.Data(description, year, type, castingInfo, moralityLevel, episodeInfo, subtitle)

        actions = buildActionsData(context, record)

        notifyDataSetChanged()
    }
}
