/*
 * Shows ChannelThematic names as rows, with the selected one in bold, and forwards row clicks to a
 * listener. When no selection is given, the first thematic becomes selected, either at
 * construction or on the first non-empty setThematics call. Clicking never changes the selection
 * held here, so the bold row moves only when a new adapter is built. setThematics swaps the list
 * and redraws every row.
 */
package app.guide.toolbar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.extension.makeBold
import app.extension.resetBold
import app.ui.binding.ItemBinding
import com.dalrera.android.tv.live.model.ChannelThematic
import org.slf4j.LoggerFactory

class ThematicAdapter(
    private val context: Context,
    selectedThematic: ChannelThematic?,
    thematics: List<ChannelThematic>,
    private var listener: OnThematicSelectedListener?
) :
    RecyclerView.Adapter<ThematicAdapter.ThematicViewHolder>(), Releasable {

    companion object {
        private val LOGGER = LoggerFactory.getLogger(ThematicAdapter::class.java)
    }

    /**
     * The selected thematic
     */
    private var selectedThematic: ChannelThematic? = selectedThematic

    /**
     * The list of thematics to display
     */
    private var thematics: List<ChannelThematic> = thematics

    init {
        if (selectedThematic == null && thematics.isNotEmpty()) {
            this.selectedThematic = thematics[0]
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThematicViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ThematicViewHolder(ItemBinding.inflate(inflater, parent, false))
    }

    fun setThematics(thematics: List<ChannelThematic>) {
        // An existing selection is kept even if the new list lacks it, and in that case no row is
        // bold.
        if (selectedThematic == null && thematics.isNotEmpty()) {
            selectedThematic = thematics[0]
        }
        this.thematics = thematics
        // The whole list is refreshed because no per-item changes are computed.
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return thematics.size
    }

    override fun onBindViewHolder(holder: ThematicViewHolder, position: Int) {
        holder.bind(thematics[position])
    }

    override fun release() {
        listener = null
    }

    inner class ThematicViewHolder(private val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(thematic: ChannelThematic) {
            binding.guideToolbarDrawerItemTitle.text = thematic.name
            // The comparison uses ChannelThematic equality. The else branch clears bold left on a
            // recycled holder by an earlier row.
            if (thematic == selectedThematic) {
                binding.guideToolbarDrawerItemTitle.makeBold()
            } else {
                binding.guideToolbarDrawerItemTitle.resetBold()
            }

            itemView.setOnClickListener { view -> onClick(thematic, view) }
        }

        private fun onClick(thematic: ChannelThematic, view: View) {
            // After release the listener is null, so the click is dropped.
            listener?.onThematicSelected(thematic)
        }
    }

    interface OnThematicSelectedListener {
        fun onThematicSelected(thematic: ChannelThematic)
    }
}
