/*
 * Bundles a multi-DRM stream with its start and end times, an optional channel and program, and a
 * restart flag. Every field can be reassigned after construction.
 */
package app.browse

import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.v2.model.MediaStream
import com.dalrera.android.tv.v2.model.MultiDrmMediaStream

class MultiDrmPlayback(
    var multiDrmMediaStream: MultiDrmMediaStream,
    var startTime: Long,
    var endTime: Long,
    var channel: Channel?,
    var program: Program?,
    var isAllowRestart: Boolean
) {
    /**
     * Reads the current stream each call, so swapping multiDrmMediaStream changes the result.
     */
    fun isLiveRestart() = multiDrmMediaStream.type == MediaStream.StreamType.LIVE_RESTART
}
