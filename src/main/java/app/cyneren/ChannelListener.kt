package app.cyneren

import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * Told when a channel of a channel list is chosen, with the programme shown for it (if any); each
 * fragment hands the choice up to its parent.
 */
interface ChannelListener {
    fun onChannelClicked(channel: Channel, program: Program?)
}
