/*
 * A RecyclerView adapter that shows one row per setting entry with its label and a live value, and
 * hands taps back to a SettingsListener. Each row holder looks up a LiveData for its entry id in
 * PlayerSettingsViewModel and observes it with the fragment's view lifecycle owner, so a value
 * appears in the row once it is delivered. onViewRecycled calls unbind, which detaches the click
 * listener and removes the holder's observers, so a reused row no longer follows its old entry.
 * Row backgrounds alternate by position.
 */
package app.track.dialog

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.base.ColorResources
import app.extension.setGone as gone
import app.extension.setVisible as visible
import app.player.settings.PlayerSettingsViewModel
import app.ui.binding.SettingItemBinding
import com.welvelia.android.gen8.core.model.SettingEntry
import org.slf4j.LoggerFactory
import settings.SettingsListener

class SettingsAdapter(val listener: SettingsListener?, val fragment: Fragment, val settingsViewModel: PlayerSettingsViewModel) : RecyclerView.Adapter<SettingsAdapter.SettingViewHolder>() {

    companion object {
        private var logger = LoggerFactory.getLogger(SettingsAdapter::class.java)
    }

    /**
     * Starts empty, so getItemCount returns 0 until setSettingEntries supplies a list.
     */
    private var settingEntries : List<SettingEntry> = ArrayList()

    inner class SettingViewHolder(private val binding: SettingItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private lateinit var settingEntry : SettingEntry

        private var previousData : LiveData<Boolean>? = null
        private var liveData : LiveData<String>? = null

        private fun onItemClicked(adapter: SettingsAdapter, holder: SettingViewHolder, view: View) {
            // trigger a settings callback
            adapter.listener?.onSettingSelected(holder.settingEntry)
        }

        // Each observer is created once per holder and reused across binds, so unbind can remove
        // the same instance that bind registered.
        private var valueObserver = Observer<String> { value ->
            updateValue(this, value)
        }

        private var switchObserver = Observer<Boolean> { value ->
            updateSwitch(this, value)
        }

        private fun updateValue(holder: SettingViewHolder, value: String) {
            holder.binding.settingsEntryValue.text = value
            holder.binding.settingsEntryValue.visible()
        }

        private fun updateSwitch(holder: SettingViewHolder, value: Boolean) {
            holder.binding.settingsEntrySwitch.isChecked = value
        }

        fun bind(settingEntry: SettingEntry, position: Int) {
            // bind value
            this.settingEntry = settingEntry
            // cleanup rendering
            binding.settingsEntryValue.gone()
            // settingEntry rendering
            binding.settingsEntryLabel.text = itemView.context.getString(settingEntry.labelResId)
            binding.settingsEntryLabel.visible()
            // switch rendering
            binding.settingsEntrySwitch.gone()
            // bind live data
            this.liveData = settingsViewModel.getSettingLive(itemView.context, settingEntry.entryId) as LiveData<String>
            // viewLifecycleOwner is only available while the fragment has a view, so rows must be
            // bound between the view's creation and destruction.
            this.liveData!!.observe(fragment.viewLifecycleOwner, valueObserver)

            itemView.setOnClickListener { onItemClicked(this@SettingsAdapter, this@SettingViewHolder, it) }

            // Row 0 gets the even-row color, row 1 white, row 2 the even-row color again, and so
            // on; the position is the one passed to this bind.
            if (position % 2 == 0) {
                itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, ColorResources.evenRowBackground))
            } else {
                itemView.setBackgroundColor(Color.WHITE)
            }
        }

        fun unbind() {
            itemView.setOnClickListener(null)
            // A holder that was never bound has no entry and no observers to remove, so only the
            // click listener is cleared.
            if (::settingEntry.isInitialized) {
                previousData?.removeObserver(switchObserver)
                liveData?.removeObserver(valueObserver)
            }
        }
    }

    /**
     * Replace Entries
     */
    fun setSettingEntries(entries: List<SettingEntry>) {
        // The list is swapped by reference; getItemCount and onBindViewHolder always read
        // whichever list is current.
        this.settingEntries = entries
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder {
        val binding = SettingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SettingViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return settingEntries.size
    }

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        holder.bind(settingEntries[position], position)
    }

    /**
     * Unbinding here stops a recycled row from reacting to updates for the entry it showed before.
     */
    override fun onViewRecycled(holder: SettingViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
    }
}
