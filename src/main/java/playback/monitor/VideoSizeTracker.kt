/*
 * Toggles a pending flag between setMaxBounds and confirmFormat. New bounds clear the flag. A
 * rendered size that matches the last recorded format and fits the bounds sets it again.
 */
package playback.monitor

import androidx.media3.common.Format

/**
 * Tracks the current and expected video dimensions to decide whether the
 * rendered format matches the allowed bounds.
 */
class VideoSizeTracker {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(VideoSizeTracker::class.java)
    }

    private var maxBounds: Pair<Int, Int>? = null
    private var lastFormat: Format? = null
    private var pending: Boolean = true

    fun isPending(): Boolean = pending

    fun setMaxBounds(bounds: Pair<Int, Int>?) {
        if (bounds == null) return

        // With no stored bounds both comparisons are false, so the first non-null bounds are
        // always taken.
        val sameWidth = maxBounds?.first == bounds.first
        val sameHeight = maxBounds?.second == bounds.second
        if (sameWidth && sameHeight) return

        maxBounds = bounds
        pending = false
    }

    fun setLastFormat(format: Format) {
        // The earlier Format object is kept when only fields other than width and height differ.
        if (lastFormat?.width != format.width || lastFormat?.height != format.height) {
            lastFormat = format
        }
    }

    fun shouldForce(format: Format, trackIndex: Int, playbackPositionUs: Long): Boolean {
        // The comparison is inclusive. Bounds (1280, 720) accept 1280x720 but reject 1920x1080,
        // and with no bounds every format passes.
        val maxValid = maxBounds?.let { bounds ->
            format.width <= bounds.first && format.height <= bounds.second
        } ?: true

        return maxValid
    }

    fun confirmFormat(width: Int, height: Int) {
        // Returns without change while already pending, when no format was recorded, or when the
        // size differs from the last format or exceeds the bounds.
        if (pending) return

        val currentFormat = lastFormat ?: return
        if (currentFormat.width != width || currentFormat.height != height) return

        maxBounds?.let { bounds ->
            if (width > bounds.first || height > bounds.second) return
        }

        pending = true
    }
}
