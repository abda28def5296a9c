package com.welvelia.android.gen8.core.app.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import app.base.Dimens
import kotlin.math.max
import kotlin.math.min
import org.slf4j.LoggerFactory

class PlayerSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = Dimens.playerSeekBarStyle): AppCompatSeekBar(context, attrs, defStyle) {

    companion object {
        private val logger = LoggerFactory.getLogger(PlayerSeekBar::class.java)
    }

    /**
     *  Wraps seek bar listener to manage interaction.
     *  isLiveSeekBar : true if seek bar is live.
     */
    fun wrapSeekBarListener(listener: OnSeekBarChangeListener?, isLiveSeekBar: Boolean) {
        // A null listener is passed through unwrapped, clearing the listener.
        super.setOnSeekBarChangeListener(if (listener != null) {
            LiveSeekBarListener(listener, isLiveSeekBar)
        } else {
            null
        })
    }

    /**
     *  Wraps seek bar listener to manage interaction.
     */
    override fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        // Plain registration treats the bar as live, so progress is capped at the secondary
        // progress.
        wrapSeekBarListener(listener, true)
    }

    /**
     * Thumb drawable, kept to change its alpha
     */
    private var thumb: Drawable? = null

    /**
     * Hides the thumb by making it transparent
     */
    var hideThumb: Boolean = false
        set(hideThumb) {
            // Setting the same value does nothing. Changing it requires setThumb to have been
            // called first, or the !! throws. mutate() keeps the alpha change from reaching other
            // users of the same drawable state.
            if (field == hideThumb) return
            field = hideThumb
            if (!field) {
                thumb!!.mutate()
                        .setAlpha(255)
            } else {
                thumb!!.mutate()
                        .setAlpha(0)
            }
        }

    /**
     * Keeps the seek bar disabled while set
     */
    var locked = false
        set(value) {
            field = value
            updateEnabledState()
        }

    /**
     * Enabled seek bar request
     */
    private var enabledRequested = isEnabled

    /**
     * The request is stored so that unlocking restores it. Until setEnabled is called, the request
     * is the enabled state the bar was created with.
     */
    override fun setEnabled(enabled: Boolean) {
        enabledRequested = enabled
        updateEnabledState()
    }

    /**
     * Applies the requested enabled state, disabled while locked
     */
    private fun updateEnabledState() {
        if (locked) {
            super.setEnabled(false)
        } else {
            super.setEnabled(enabledRequested)
        }
    }

    /**
     * The drawable is stored even while hideThumb is set; in that case the bar itself gets no
     * thumb.
     */
    override fun setThumb(thumb: Drawable) {
        this.thumb = thumb
        super.setThumb(if (hideThumb) {
            null
        } else {
            thumb
        })
    }

    /**
     * Wrapper in order to intercept "progress changed" operation
     */

    private class LiveSeekBarListener(private val wrappedListener: OnSeekBarChangeListener, private val isLiveSeekBar: Boolean) : OnSeekBarChangeListener {

        companion object {
            private val logger = LoggerFactory.getLogger(LiveSeekBarListener::class.java)
        }

        private var adjusting = false

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (adjusting) return
            // The cap is the secondary progress bounded to [0, max]. For example, with max 100,
            // secondary 80 and progress 90 on a live bar, progress is snapped back to 80 and the
            // listener receives 80.
            val maxProgress = max(0, min(seekBar.secondaryProgress, seekBar.max))
            if (progress > maxProgress && isLiveSeekBar) {
                adjusting = true
                seekBar.progress = maxProgress
                adjusting = false
                wrappedListener.onProgressChanged(seekBar, maxProgress, fromUser )
            } else {
                wrappedListener.onProgressChanged(seekBar, progress, fromUser)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            wrappedListener.onStartTrackingTouch(seekBar)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            wrappedListener.onStopTrackingTouch(seekBar)
        }
    }
}
