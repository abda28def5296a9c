package app.player4

import java.util.concurrent.TimeUnit

/**
 * A playback position: in a LINEAR stream (live, restart) it is the wall-clock time of the frame
 * shown, in a VOD stream (VOD, replay, recording) the offset from the start of the stream.
 */
class MediaPosition(val type: Type, private val positionMs: Long) {

    enum class Type {
        LINEAR,
        VOD
    }

    fun getPosition(unit: TimeUnit): Long = unit.convert(positionMs, TimeUnit.MILLISECONDS)
}
