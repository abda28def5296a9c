/*
 * Lets the user type a channel number of up to three digits and switches to the matching channel.
 * Each digit press or deletion goes through updateDisplay, which shows the typed number and the
 * channel found for it, drops any pending dispatch and posts a new one for two seconds later. When
 * it fires, switchToChannel either notifies the listener and hides the view or clears the digits.
 * With no digits, the display shows the text from setChannelInfo.
 */
package com.welvelia.android.gen8.core.app.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.ResourceIds
import app.base.ResourceIdsGroupW
import app.base.R
import app.extension.setGone
import com.dalrera.android.tv.live.model.Channel
import kotlin.math.pow
import org.slf4j.LoggerFactory

class PlayerRemoteView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        private val logger = LoggerFactory.getLogger(PlayerRemoteView::class.java)

        /**
         * Message code for the delayed dispatch; the handler posts and removes only this code.
         */
        private const val BIT_DISPATCH_SWITCH_TO_CHANNEL = 1
    }

    /**
     * Notified when a channel is selected from the typed digits.
     */
    fun interface PlayerRemoteListener {
        fun onChannelSelected(channel: Channel)
    }

    /**
     * Typed digits, most significant first, at most three.
     */
    private val pressedDigits: ArrayList<Int> = ArrayList()

    private var channelNameText: String? = null
    private var channelNumberText: String? = null

    var playerRemoteListener: PlayerRemoteListener? = null
    var channels: List<Channel> = emptyList()

    /**
     * Runs on the main looper, so the dispatch happens on the UI thread; returning false for other
     * codes leaves them unhandled.
     */
    private val handler = Handler(Looper.getMainLooper()) {
        when (it.what) {
            BIT_DISPATCH_SWITCH_TO_CHANNEL -> {
                switchToChannel()
            }
            else -> {
                false
            }
        }
    }

    init {
        // Inject layout
        View.inflate(context, R.layout.view_player_remote, this)

        // Associate on click listener to listener
        findViewById<Button>(ResourceIdsGroupW.remote_button_0)!!.setOnClickListener { appendDigit(0) }
        findViewById<Button>(ResourceIdsGroupW.remote_button_1)!!.setOnClickListener { appendDigit(1) }
        findViewById<Button>(ResourceIdsGroupW.remote_button_2)!!.setOnClickListener { appendDigit(2) }
        findViewById<Button>(ResourceIdsGroupW.remote_button_3)!!.setOnClickListener { appendDigit(3) }
        findViewById<Button>(ResourceIdsGroupW.remote_button_4)!!.setOnClickListener { appendDigit(4) }
        findViewById<Button>(ResourceIdsGroupW.remote_button_5)!!.setOnClickListener { appendDigit(5) }
        findViewById<Button>(ResourceIdsGroupW.remote_button_6)!!.setOnClickListener { appendDigit(6) }
        findViewById<Button>(ResourceIdsGroupW.remote_button_7)!!.setOnClickListener { appendDigit(7) }
        findViewById<Button>(ResourceIdsGroupW.remote_button_8)!!.setOnClickListener { appendDigit(8) }
        findViewById<Button>(ResourceIdsGroupW.remote_button_9)!!.setOnClickListener { appendDigit(9) }
        findViewById<ImageView>(ResourceIdsGroupW.remote_button_delete)!!.setOnClickListener { removeLastDigit() }

        // Intercepts clicks on the view background
        setOnClickListener {
        }
    }

    private fun removeLastDigit() {
        if (pressedDigits.size >= 1) {
            pressedDigits.removeAt(pressedDigits.size - 1)
        }
        updateDisplay()
    }

    private fun appendDigit(number: Int) {
        // A lone leading zero is dropped when the next digit arrives, so 0 then 5 gives [5], not
        // 05.
        if (pressedDigits.isNotEmpty() && pressedDigits.first() == 0) {
            pressedDigits.removeAt(0)
        }
        // A fourth digit starts a new number: [1, 2, 3] then 4 gives [4].
        if (pressedDigits.size == 3) {
            pressedDigits.clear()
        }
        pressedDigits.add(number)
        updateDisplay()
    }

    private fun clearDigits() {
        pressedDigits.clear()
        updateDisplay()
    }

    private fun updateDisplay() {
        // Removing first means each key press restarts the two-second wait, and an empty entry
        // leaves nothing pending.
        handler.removeMessages(BIT_DISPATCH_SWITCH_TO_CHANNEL)
        if (pressedDigits.isEmpty()) {
            findViewById<TextView>(ResourceIdsGroupW.remote_channel_number)!!.text =
                if (TextUtils.isEmpty(channelNumberText)) "" else channelNumberText
            findViewById<TextView>(ResourceIdsGroupW.remote_channel_name)!!.text =
                if (TextUtils.isEmpty(channelNameText)) "" else channelNameText
        } else {
            val pressedChannelNumber = getPressedChannelNumber()
            val channel = findChannel(pressedChannelNumber)

            findViewById<TextView>(ResourceIdsGroupW.remote_channel_number)!!.text = pressedChannelNumber.toString()
            // With no channel found, or one with an empty title, the not-found text is shown, but
            // the dispatch is still posted.
            findViewById<TextView>(ResourceIdsGroupW.remote_channel_name)!!.text =
                if (TextUtils.isEmpty(channel?.title)) context.getString(ResourceIds.remote_channel_not_found) else channel?.title
            handler.sendEmptyMessageDelayed(BIT_DISPATCH_SWITCH_TO_CHANNEL, 2000)
        }
    }

    private fun switchToChannel(): Boolean {
        handler.removeMessages(BIT_DISPATCH_SWITCH_TO_CHANNEL)
        // Looks the channel up again from the digits, since channels can be replaced during the
        // wait.
        val channel = findChannel(getPressedChannelNumber())
        if (channel != null) {
            playerRemoteListener?.onChannelSelected(channel)
            this.setGone()
        } else {
            // No match: the entry is cleared, which puts the stored number and name back on
            // display.
            clearDigits()
        }
        return true
    }

    private fun getPressedChannelNumber(): Int {
        // Weights each digit by a power of ten from its position: [1, 2, 3] gives 100 + 20 + 3 =
        // 123. With no digits the result is -1, which findChannel rejects.
        val computedNumber = if (pressedDigits.isNotEmpty()) {
            pressedDigits.indices.sumOf {
                val factor = if (pressedDigits.size - 1 - it > 0) {
                    10.0.pow((pressedDigits.size - 1 - it).toDouble())
                } else {
                    1.0
                }
                (factor * pressedDigits[it])
            }
        } else {
            -1.0
        }
        return computedNumber.toInt()
    }

    private fun findChannel(pressedChannelNumber: Int): Channel? {
        // An exact number match wins; otherwise the first channel whose number contains the typed
        // digits is taken, so typing 12 with no channel 12 can pick 112 or 120, whichever comes
        // first in channels.
        return if (pressedChannelNumber >= 0) {
            channels.firstOrNull { it.number == pressedChannelNumber }
                ?: channels.firstOrNull { it.number.toString().contains(pressedChannelNumber.toString()) }
                ?: channels.firstOrNull { it.number.toString().startsWith(pressedChannelNumber.toString()) }
        } else {
            null
        }
    }

    /**
     * Clears any typed entry so the display falls back to the given number and name; null or empty
     * values show as blank.
     */
    fun setChannelInfo(channelNumber: String?, channelName: String?) {
        pressedDigits.clear()
        channelNumberText = channelNumber
        channelNameText = channelName
        updateDisplay()
    }

    override fun setVisibility(visibility: Int) {
        // Dropping the pending dispatch means a hidden view never switches channel later; becoming
        // visible starts with an empty entry.
        handler.removeMessages(BIT_DISPATCH_SWITCH_TO_CHANNEL)
        super.setVisibility(visibility)
        when (visibility) {
            View.VISIBLE -> {
                clearDigits()
            }
            else -> {
            }
        }
    }

}
