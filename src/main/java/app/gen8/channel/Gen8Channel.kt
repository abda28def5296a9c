/*
 * Wraps a live Channel with a mutable favorite flag and a fixed recordable flag, and forwards
 * title, number and lock state reads to the wrapped channel.
 */
package app.gen8.channel

import android.content.Context
import app.extension.getColorImageUrlForContext
import com.dalrera.android.tv.live.model.Channel

/**
 * Live channel with its favorite and recordable flags.
 */
data class Gen8Channel(
        val channel: Channel,
        var isFavorite: Boolean,
        val isRecordable: Boolean
) {
    /**
     * Returns the channel's context-dependent color image URL, not its title, so the result may be
     * null.
     */
    fun getDisplayName(context: Context): String? {
        return channel.getColorImageUrlForContext(context)
    }

    fun getChannelTitle(): String {
        return channel.title
    }

    fun getNumber(): Int {
        return channel.number
    }

    fun isLocked(): Boolean {
        return channel.isAccess
    }
}
