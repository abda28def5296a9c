/*
 * Shows the numeric pad of the remote: onCreateView inflates the pad layout, and onViewCreated
 * first lets the base fragment start observing the remote model, then looks up fifteen buttons and
 * registers this fragment as their listener. Presses then flow through the base fragment's
 * onRemoteCommand to the shared view model. Model updates come back through enableButtons or
 * disableButtons followed by applyStbType, which the base calls in that order on each change.
 * Every button field is nullable and touched only through safe calls, so an id missing from the
 * layout leaves that button out of every step.
 */
package com.welvelia.android.gen8.core.app.remote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.base.LayoutIds
import app.base.ViewIds

import org.slf4j.LoggerFactory

import app.remotecontrol2.StbType

/**
 * This [Fragment] displays the buttons of the numeric pad button group.
 */
class RemoteNumericPadFragment : RemoteBaseFragment() {

    /**
     * Button N°1.
     */
    private var padButton1: RemoteButton? = null

    /**
     * Button N°2.
     */
    private var padButton2: RemoteButton? = null

    /**
     * Button N°3.
     */
    private var padButton3: RemoteButton? = null

    /**
     * Button N°4.
     */
    private var padButton4: RemoteButton? = null

    /**
     * Button N°5.
     */
    private var padButton5: RemoteButton? = null

    /**
     * Button N°6.
     */
    private var padButton6: RemoteButton? = null

    /**
     * Button N°7.
     */
    private var padButton7: RemoteButton? = null

    /**
     * Button N°8.
     */
    private var padButton8: RemoteButton? = null

    /**
     * Button N°9.
     */
    private var padButton9: RemoteButton? = null

    /**
     * Button N°0.
     */
    private var padButton10: RemoteButton? = null

    /**
     * STB Specific button. Hidden on STB8 and EVO.
     */
    private var stbSpecificButton: RemoteButton? = null

    /**
     * Hidden on STB8.
     */
    private var stb8HiddenButton: RemoteButton? = null

    /**
     * Numeric pad button.
     */
    private var padButton13: RemoteButton? = null

    /**
     * Numeric pad button.
     */
    private var padButton14: RemoteButton? = null

    /**
     * Numeric pad button.
     */
    private var padButton15: RemoteButton? = null

    /**
     * Visibility by type: STB8 hides both buttons, EVO hides only stbSpecificButton, and any other
     * type shows both. INVISIBLE keeps each hidden button's space in the layout, so the rest of
     * the pad does not shift.
     */
    override fun applyStbType(stbType : StbType) {
        stbSpecificButton?.visibility = if (stbType == StbType.STB8 || stbType == StbType.EVO) View.INVISIBLE else View.VISIBLE
        stb8HiddenButton?.visibility = if (stbType == StbType.STB8) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Touches only isEnabled; visibility set by applyStbType stays as it is, so a hidden button
     * may still be enabled.
     */
    override fun enableButtons() {
        padButton1?.isEnabled = true
        padButton2?.isEnabled = true
        padButton3?.isEnabled = true
        padButton4?.isEnabled = true
        padButton5?.isEnabled = true
        padButton6?.isEnabled = true
        padButton7?.isEnabled = true
        padButton8?.isEnabled = true
        padButton9?.isEnabled = true
        padButton10?.isEnabled = true
        stbSpecificButton?.isEnabled = true
        stb8HiddenButton?.isEnabled = true
        padButton13?.isEnabled = true
        padButton14?.isEnabled = true
        padButton15?.isEnabled = true
    }

    /**
     * Mirror of enableButtons over the same fifteen fields; the base calls it on view creation and
     * whenever the model reports the remote unavailable.
     */
    override fun disableButtons() {
        padButton1?.isEnabled = false
        padButton2?.isEnabled = false
        padButton3?.isEnabled = false
        padButton4?.isEnabled = false
        padButton5?.isEnabled = false
        padButton6?.isEnabled = false
        padButton7?.isEnabled = false
        padButton8?.isEnabled = false
        padButton9?.isEnabled = false
        padButton10?.isEnabled = false
        stbSpecificButton?.isEnabled = false
        stb8HiddenButton?.isEnabled = false
        padButton13?.isEnabled = false
        padButton14?.isEnabled = false
        padButton15?.isEnabled = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.remoteNumericPad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base call runs before the lookups below, so its initial disableButtons finds these
        // fields unset on a first view and the safe calls skip them; the buttons' enabled state
        // then follows later model updates.
        super.onViewCreated(view, savedInstanceState)

        padButton1 = view.findViewById(ViewIds.padButton1)
        padButton2 = view.findViewById(ViewIds.padButton2)
        padButton3 = view.findViewById(ViewIds.padButton3)
        padButton4 = view.findViewById(ViewIds.padButton4)
        padButton5 = view.findViewById(ViewIds.padButton5)
        padButton6 = view.findViewById(ViewIds.padButton6)
        padButton7 = view.findViewById(ViewIds.padButton7)
        padButton8 = view.findViewById(ViewIds.padButton8)
        padButton9 = view.findViewById(ViewIds.padButton9)
        padButton10 = view.findViewById(ViewIds.padButton10)
        stbSpecificButton = view.findViewById(ViewIds.stbSpecificButton)
        stb8HiddenButton = view.findViewById(ViewIds.stb8HiddenButton)
        padButton13 = view.findViewById(ViewIds.padButton13)
        padButton14 = view.findViewById(ViewIds.padButton14)
        padButton15 = view.findViewById(ViewIds.padButton15)

        // Each press of a button is reported to this fragment, whose onRemoteCommand, inherited
        // from the base, forwards the key to the view model.
        padButton1?.remoteButtonListener = this
        padButton2?.remoteButtonListener = this
        padButton3?.remoteButtonListener = this
        padButton4?.remoteButtonListener = this
        padButton5?.remoteButtonListener = this
        padButton6?.remoteButtonListener = this
        padButton7?.remoteButtonListener = this
        padButton8?.remoteButtonListener = this
        padButton9?.remoteButtonListener = this
        padButton10?.remoteButtonListener = this
        stbSpecificButton?.remoteButtonListener = this
        stb8HiddenButton?.remoteButtonListener = this
        padButton13?.remoteButtonListener = this
        padButton14?.remoteButtonListener = this
        padButton15?.remoteButtonListener = this
    }

    companion object {

        /**
         * Logger
         */
        private val LOG = LoggerFactory.getLogger(RemoteNumericPadFragment::class.java)
    }
}
