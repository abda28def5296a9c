package thematic

import app.channels.LiveSessionListener
import com.dalrera.android.tv.live.model.Channel

/**
 * The live session of the channel being played: the session service grants it (or refuses it)
 * for session-controlled channels, and it is renewed while the channel plays.
 */
interface ChannelSessionController {

    fun startSession(channel: Channel, isPreview: Boolean)

    fun addListener(listener: LiveSessionListener)

    fun stop()
}
