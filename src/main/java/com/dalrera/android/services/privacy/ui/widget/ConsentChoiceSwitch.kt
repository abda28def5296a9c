/*
 * A slider-based consent control that maps a SeekBar's range and position to a ConsentValue and
 * back. Both constructors inflate the binding and register the view as the bar's change listener.
 * setChoice writes max, progress, tint and accessibility state description, and getChoice reads
 * the choice back from max and progress. A user drag goes through onProgressChanged, which reads
 * the new choice, normalizes the bar with setChoice and then notifies the one registered callback.
 */
package com.dalrera.android.services.privacy.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import ui.binding.SeekBarBinding
import app.config4.ColorIds
import app.config4.StringIds

class ConsentChoiceSwitch : FrameLayout, SeekBar.OnSeekBarChangeListener {

    /**
     * Private wrapper that lets the public setter take a plain lambda; only one listener is held,
     * and each call to the setter replaces the previous one.
     */
    private interface OnChoiceChangedListener {
        fun onChoiceChanged(choice: ConsentValue)
    }

    companion object {
        /**
         * Tints are kept in the companion and shared by every instance. Each view that asks loads
         * them from its own resources, and the companion keeps the most recent result.
         */
        private var noTint: ColorStateList? = null
        private var neutralTint: ColorStateList? = null
        private var yesTint: ColorStateList? = null

        /**
         * Resolves the tint from the given view's resources on every call, so each view gets its
         * colors from its own resources.
         */
        private fun loadYesTint(context: View): ColorStateList? {
            return ResourcesCompat.getColorStateList(context.resources, ColorIds.colorAccent, null).apply {
                yesTint = this
            }
        }

        private fun loadNoTint(context: View): ColorStateList? {
            return ResourcesCompat.getColorStateList(context.resources, ColorIds.colorSecondary, null).apply {
                noTint = this
            }
        }

        private fun loadNeutralTint(context: View): ColorStateList? {
            return ResourcesCompat.getColorStateList(context.resources, ColorIds.colorPrimary, null).apply {
                neutralTint = this
            }
        }
    }

    private var binding: SeekBarBinding? = null

    private var onChoiceChangedListener: OnChoiceChangedListener? = null

    constructor(context: Context) : super(context) {
        inflateBinding()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflateBinding()
    }

    private fun inflateBinding() {
        // Both constructors call this, so the bar is wired to onProgressChanged before any choice
        // is set; until setChoice runs, the bar keeps whatever range the layout gives it.
        binding = SeekBarBinding.inflate(LayoutInflater.from(context), this).apply {
            seekBar?.setOnSeekBarChangeListener(this@ConsentChoiceSwitch)
        }
    }

    /**
     * Decodes range and position: with max 1, progress 0 is NO and anything else YES; with max 2,
     * 0 is NO, 1 NEUTRAL and higher YES; any other max reads as NEUTRAL. The return inside the
     * block exits the function, so null comes back only when the binding or bar is missing.
     */
    fun getChoice(): ConsentValue? {
        binding?.seekBar?.also { seek ->
            return when (seek.max) {
                1 -> {
                    if (seek.progress == 0) {
                        ConsentValue.NO
                    } else {
                        ConsentValue.YES
                    }
                }

                2 -> {
                    when (seek.progress) {
                        0 -> {
                            ConsentValue.NO
                        }

                        1 -> {
                            ConsentValue.NEUTRAL
                        }

                        else -> {
                            ConsentValue.YES
                        }
                    }
                }

                else -> ConsentValue.NEUTRAL
            }
        }
        return null
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Only user drags are handled; the max and progress writes in setChoice report fromUser
        // false, so normalizing here does not loop back. Example: a neutral bar (max 2) dragged to
        // 2 reads YES, and setChoice turns it into max 1, progress 1, so after moving off the
        // middle the bar has two positions.
        if (fromUser) {
            getChoice()?.also { choice ->
                setChoice(choice)
                onChoiceChangedListener?.onChoiceChanged(choice)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Do nothing
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Do nothing
    }

    fun setChoice(choice: ConsentValue) {
        binding?.seekBar?.also { seek ->
            when (choice) {
                ConsentValue.NO -> {
                    seek.max = 1
                    seek.progress = 0
                    seek.backgroundTintList = loadNoTint(seek)
                    ViewCompat.setStateDescription(seek, seek.context.getString(StringIds.stringLogin))
                }

                ConsentValue.NEUTRAL -> {
                    // Neutral is the only three-position layout, with the thumb placed in the
                    // middle.
                    seek.max = 2
                    seek.progress = 1
                    seek.backgroundTintList = loadNeutralTint(seek)
                    ViewCompat.setStateDescription(seek, seek.context.getString(StringIds.stringAbout))
                }

                ConsentValue.YES -> {
                    seek.max = 1
                    seek.progress = 1
                    seek.backgroundTintList = loadYesTint(seek)
                    ViewCompat.setStateDescription(seek, seek.context.getString(StringIds.stringLogout))
                }
            }
        }
    }

    fun setOnChoiceChangedListener(listener: (ConsentValue) -> Unit) {
        onChoiceChangedListener = object : OnChoiceChangedListener {
            override fun onChoiceChanged(choice: ConsentValue) {
                listener(choice)
            }
        }
    }
}
