package app.cyneren

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ProgramItemBinding
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * List adapter to show multiple channels
 *
 * @property channel Current selected channel
 * @property listType List type, see [ListType]
 * @property fragment Fragment that host this adapter
 */
class ChannelListAdapter(
    private val fragment: Fragment,
    private val listType: ListType,
    private var channel: Channel? = null,
    private var showLogo : Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ChannelListener {

    companion object {
        private val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger(ChannelListAdapter::class.java)
    }

    private var channels: List<Channel> = listOf()
    private var listener: ChannelListener? = null

    /**
     * Both list types use the same binding and NOW program time and differ only in the boolean
     * flag. The adapter passes itself as click listener, so clicks reach whichever listener is set
     * later.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (listType) {
            ListType.MINI_GUIDE_PROGRAM -> {
                val binding = ProgramItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                GuideProgramViewHolder(fragment, binding, ProgramTime.NOW, true, this)
            }
            ListType.FIP_PROGRAM -> {
                val binding = ProgramItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )

                GuideProgramViewHolder(fragment, binding, ProgramTime.NOW, false, this)
            }
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val channel = channels[position]
        // Each bind passes the selected channel and logo flag; other holder types are ignored.
        when (holder) {
            is GuideProgramViewHolder -> holder.bindChannel(channel, this.channel, this.showLogo)
        }
    }

    /**
     * Resetting on recycle stops the holder observing programs and cancels its scheduled refresh.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is GuideProgramViewHolder -> holder.reset()
        }
    }

    /**
     * Refresh list with its current channels
     */
    fun refresh() {
        // Rebinds every item with the same channels.
        notifyDataSetChanged()
    }

    /**
     * Set channels to show in the list
     *
     * @param channels List of channels to show
     */
    fun setChannels(channels: List<Channel>) {
        // Keeps the given list as is and rebinds every item.
        this.channels = channels
        notifyDataSetChanged()
    }

    /**
     * Set the current selected channel
     *
     * @param channel Channel to set
     */
    fun setSelectedChannel(channel: Channel?) {
        // Null clears the selection. Every item rebinds to reflect the change.
        this.channel = channel
        notifyDataSetChanged()
    }

    /**
     * Rebinds only when the flag actually changes.
     */
    fun setShowLogo(showLogo : Boolean) {
        if(this.showLogo != showLogo){
            this.showLogo = showLogo
            notifyDataSetChanged()
        }
    }

    /**
     * Listen for events triggered by this adapter
     *
     * @param listener Listener
     */
    fun setListener(listener: ChannelListener?) {
        this.listener = listener
    }

    /**
     * Forwards the click; nothing happens while no listener is set.
     */
    override fun onChannelClicked(channel: Channel, program: Program?) {
        listener?.onChannelClicked(channel, program)
    }

    /**
     * This defines the list type, i.e. the items to handle by the adapter
     */
    enum class ListType {
        MINI_GUIDE_PROGRAM,
        FIP_PROGRAM
    }

    /**
     * Represents the program time
     */
    enum class ProgramTime {
        NOW, TONIGHT
    }
}
