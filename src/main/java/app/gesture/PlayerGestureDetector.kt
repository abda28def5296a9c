/*
 * Turns single-finger touches on a player surface into brightness or volume drags, horizontal
 * swipes or absolute-position tracking, and reports them through GestureListener. onTouch drops
 * touches near the right, top and bottom screen edges. It then routes down, move and up events to
 * handlers that share the start point, start volume and start brightness captured at touch-down.
 * While the mode is NONE, the first move past a 20 dp threshold picks a GestureMode, and down or
 * up resets any mode except ABSOLUTE. Touch-up runs the move logic once more before the reset.
 */
package app.gesture

import android.content.Context
import android.view.MotionEvent
import app.base.Dimens2
import app.core.ScreenUtils
import org.slf4j.LoggerFactory
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

class PlayerGestureDetector(private val context: Context, private val listener: GestureListener) {

    companion object {

        private val LOG = LoggerFactory.getLogger(PlayerGestureDetector::class.java)

        /**
         * Converts a fixed 20 dp to pixels using the display density, truncating; at density 2.75
         * this gives 55 px. A touch must move farther than this before a mode is chosen.
         */
        private fun dpToPx(context: Context): Int {
            val scale = context.resources.displayMetrics.density
            return (20f * scale).toInt()
        }
    }

    enum class GestureMode {
        NONE,
        ABSOLUTE,
        VOLUME,
        BRIGHTNESS,

        HORIZONTAL_SWIPE
    }

    interface GestureListener {
        val width: Int
        val height: Int

        fun onModeChanged(previousMode: GestureMode, newMode: GestureMode)

        fun onAbsoluteMove(previousX: Int, x: Int, previousY: Int, y: Int)

        fun onAbsoluteStart(x: Int, y: Int)
        fun onAbsoluteEnd(previousX: Int, previousY: Int, x: Int, y: Int)

        fun onSwipeForward()

        fun onSwipeBackward()

        /**
         * A negative brightness is read as 0.5 at touch-down.
         */
        val maxBrightness : Float
        val brightness : Float

        fun setBrightness(newBrightness: Float)

        val maxVolume: Int
        val volume: Int

        fun onVolumeChanged(newVolume: Int)

        fun onGestureEnd()
    }

    /**
     * Changed only through setMode, and it carries over between touches when it is ABSOLUTE.
     */
    private var mode = GestureMode.NONE

    /**
     * Touch-down position in view coordinates; every move is measured from here, not from the
     * previous event.
     */
    private var startX = 0f
    private var startY = 0f
    /**
     * Values at touch-down; the drags add their offset to these, so the result depends on total
     * travel.
     */
    private var startVolume = 0
    private var startBrightness = 0f

    /**
     * Copy of the latest move, kept so an up that lands in the edge band can still end the gesture
     * at the last accepted position.
     */
    private var lastEvent: MotionEvent? = null
    /**
     * Width in pixels of the edge band tested by isEdgeTouch.
     */
    private val touchSlop = context.resources.getDimension(Dimens2.player_gesture_edge_size)

    /**
     * Uses raw screen coordinates because the band is measured against the full display size; the
     * left edge is not tested.
     */
    private fun isEdgeTouch(event: MotionEvent) : Boolean {
        val rawX = event.rawX
        val rawY = event.rawY
        val dm = ScreenUtils.getDisplayMetrics(context)

        return rawX > dm.widthPixels - touchSlop || rawY < touchSlop || rawY > dm.heightPixels - touchSlop
    }

    fun onTouch(event: MotionEvent): Boolean {
        // An edge event is replaced by lastEvent only when it is an up that follows at least one
        // move; any other edge event returns false so it passes on.
        val newEvent = if (isEdgeTouch(event)) {
            // if it's an edge touch that finishes a previous event, intercept and finish it
            if (lastEvent != null && event.actionMasked == MotionEvent.ACTION_UP) {
                lastEvent!!
            } else {
                // edge touches are not intercepted
                return false
            }
        } else {
            event
        }

        // Dispatches on the incoming event's action, so a replayed lastEvent is still handled as
        // an up; other actions, such as cancel, return true without handling.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastEvent = null
                onTouchDown(newEvent)
            }
            MotionEvent.ACTION_UP -> onTouchUp(newEvent)
            MotionEvent.ACTION_MOVE -> {
                handleTouchMove(newEvent)
                // The old copy is recycled before it is replaced, and obtain makes a new copy
                // because the framework may reuse the incoming event.
                lastEvent?.recycle()
                lastEvent = MotionEvent.obtain(newEvent)
            }
        }
        return true
    }

    private fun onTouchDown(ev: MotionEvent) {
        startX = ev.x
        startY = ev.y
        startVolume = listener.volume
        startBrightness = listener.brightness
        if (startBrightness < 0) {//auto to 0.5
            startBrightness = 0.5f
        }

        // An ABSOLUTE mode carries over into the new touch; any other mode restarts from NONE.
        if (mode == GestureMode.ABSOLUTE) {
            listener.onAbsoluteStart(ev.x.roundToInt(), ev.y.roundToInt())
        } else {
            setMode(GestureMode.NONE)
        }
    }

    /**
     * Returns false only when, in NONE or ABSOLUTE, the touch has not moved past the threshold;
     * onTouchUp treats that as an unconsumed gesture.
     */
    private fun handleTouchMove(ev: MotionEvent) : Boolean {
        val width = listener.width
        val height = listener.height
        val diffX = ev.x - startX
        val diffY = ev.y - startY
        val delta = sqrt(diffX * diffX + diffY * diffY).toDouble()

        when (mode) {
            // At density 2 the threshold is 40 px. diffX 10 and diffY -50 give a delta of about
            // 51, so the vertical branch wins. A start at x 300 on a 1080 px view selects
            // BRIGHTNESS, and a start at x 800 selects VOLUME.
            GestureMode.NONE -> {
                if (delta > dpToPx(context)) {
                    if (abs(diffY) < abs(diffX)) {
                        setMode(GestureMode.HORIZONTAL_SWIPE)
                    } else if (startX <= listener.width / 2f) {
                        setMode(GestureMode.BRIGHTNESS)
                    } else {
                        setMode(GestureMode.VOLUME)
                    }
                } else {
                    return false
                }
            }
            GestureMode.ABSOLUTE -> {
                listener.onAbsoluteMove(ev.x.roundToInt(), width, ev.y.roundToInt(), height)
                if (delta <= dpToPx(context)) {
                    return false
                }
            }
            GestureMode.VOLUME -> {
                //Swipe up => go up
                val offset = (-1f * diffY * listener.maxVolume / height).toInt()
                // A drag over the full view height spans the full range. With height 1000,
                // maxVolume 15, startVolume 5 and diffY -500, the offset truncates to 7 and the
                // result is 12.
                val newVolume = max(0, min(listener.maxVolume, startVolume + offset))
                listener.onVolumeChanged(newVolume)
            }
            GestureMode.BRIGHTNESS -> {
                //Swipe up => go up
                val offset = -1f * diffY * listener.maxBrightness / height
                // Same scaling without truncation: with maxBrightness 1 and height 1000, diffY
                // -200 moves 0.5 to 0.7.
                val newBrightness = max(0f, min(listener.maxBrightness, startBrightness + offset))
                listener.setBrightness(newBrightness)
            }
            GestureMode.HORIZONTAL_SWIPE -> {
                // Called on every move in this mode, so one swipe can fire many times; a diffX of
                // zero counts as backward.
                if (diffX > 0) {
                    listener.onSwipeForward()
                } else {
                    listener.onSwipeBackward()
                }
            }
        }

        return true
    }

    private fun onTouchUp(ev: MotionEvent) {

        // In NONE, a drag that first crosses the threshold here sets a mode that is reset just
        // below.
        val endEventConsumed = handleTouchMove(ev)

        val x = ev.x
        val y = ev.y

        if (mode == GestureMode.ABSOLUTE) {
            listener.onAbsoluteEnd(startX.roundToInt(), startY.roundToInt(), x.roundToInt(), y.roundToInt())
        } else {
            setMode(GestureMode.NONE)
        }

        // Only a touch that stayed within the threshold, such as a tap, reaches onGestureEnd.
        if (!endEventConsumed) {
            listener.onGestureEnd()
        }
    }

    /**
     * Repeated modes are ignored, so the listener sees only real transitions, and it receives the
     * old mode before it is overwritten.
     */
    private fun setMode(newMode: GestureMode) {
        if (newMode == mode) return
        listener.onModeChanged(mode, newMode)
        mode = newMode
    }

}
