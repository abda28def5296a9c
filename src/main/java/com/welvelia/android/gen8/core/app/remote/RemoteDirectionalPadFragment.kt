/*
 * Shows the remote's arrow navigation pad. It inflates its layout, looks up eight RemoteButton
 * views and a power icon, and sets this fragment as each button's listener, so a click sends the
 * Key parsed from that button's tag to this fragment. applyStbType, enableButtons and
 * disableButtons override the base class and act only on views bound in onViewCreated. Before
 * that, the null-safe calls skip every view, but the enable and disable methods still call
 * requireContext, which throws if the fragment is not attached.
 */
package com.welvelia.android.gen8.core.app.remote

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.welvelia.android.gen8.core.R
import org.slf4j.LoggerFactory
import app.remotecontrol2.StbType

/**
 * Fragment fournissant l'interface de navigation avec flèches pour la télécommande
 *
 */
class RemoteDirectionalPadFragment : RemoteBaseFragment() {

    companion object {

        private val LOG = LoggerFactory.getLogger(RemoteDirectionalPadFragment::class.java)
    }

    // -- Views

    private var padButton1: RemoteButton? = null

    private var padButton2: RemoteButton? = null

    private var padButton3: RemoteButton? = null

    private var padButton4: RemoteButton? = null

    private var padButton5: RemoteButton? = null

    private var padButton6: RemoteButton? = null

    private var padButton7: RemoteButton? = null

    private var padButton8: RemoteButton? = null

    private var powerIcon : ImageView? = null

    // -- Fragment implementation

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With attachToRoot set to false, the container only supplies layout parameters, and the
        // fragment framework adds the view itself.
        return inflater.inflate(R.layout.fragment_remote_directional_pad, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On récupère les boutons
        this.padButton1 = view.findViewById(R.id.remote_pad_button_1)
        this.padButton2 = view.findViewById(R.id.remote_pad_button_2)
        this.padButton3 = view.findViewById(R.id.remote_pad_button_3)
        this.padButton4 = view.findViewById(R.id.remote_pad_button_4)
        this.padButton5 = view.findViewById(R.id.remote_pad_button_5)
        this.padButton6 = view.findViewById(R.id.remote_pad_button_6)
        this.padButton7 = view.findViewById(R.id.remote_pad_button_7)
        this.padButton8 = view.findViewById(R.id.remote_pad_button_8)
        // The power icon is a plain ImageView with no listener. It only follows the enabled state
        // and swaps drawables in enableButtons and disableButtons.
        this.powerIcon = view.findViewById(R.id.remote_pad_power_icon)

        // On indique que l'écouteur est ce fragment
        padButton1?.remoteButtonListener = this
        padButton2?.remoteButtonListener = this
        padButton3?.remoteButtonListener = this
        padButton4?.remoteButtonListener = this
        padButton5?.remoteButtonListener = this
        padButton6?.remoteButtonListener = this
        padButton7?.remoteButtonListener = this
        padButton8?.remoteButtonListener = this
    }

    override fun applyStbType(stbType: StbType) {
        // Le premier bouton n'est visible que pour les STB7 et LABOX
        padButton1?.run {
            // INVISIBLE keeps the button's space in the layout, so other buttons do not shift. For
            // example, any StbType other than STB7 or LABOX leaves an empty slot where the first
            // button sits.
            visibility = when (stbType) {
                StbType.STB7, StbType.LABOX -> View.VISIBLE
                else -> View.INVISIBLE
            }
        }
    }

    override fun enableButtons() {
        padButton1?.isEnabled = true
        padButton2?.isEnabled = true
        powerIcon?.isEnabled = true
        padButton3?.isEnabled = true
        padButton4?.isEnabled = true
        padButton5?.isEnabled = true
        padButton6?.isEnabled = true
        padButton7?.isEnabled = true
        padButton8?.isEnabled = true
        // The power drawable is set here and reset to its disabled version in disableButtons, so
        // its look always matches the last call made.
        powerIcon?.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_remote_pad_power_enabled))
    }

    override fun disableButtons() {
        padButton1?.isEnabled = false
        padButton2?.isEnabled = false
        powerIcon?.isEnabled = false
        padButton3?.isEnabled = false
        padButton4?.isEnabled = false
        padButton5?.isEnabled = false
        padButton6?.isEnabled = false
        padButton7?.isEnabled = false
        padButton8?.isEnabled = false
        // This matches enableButtons item for item, so switching back and forth leaves no view in
        // a mixed state.
        powerIcon?.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_remote_pad_power_disabled))
    }
}
