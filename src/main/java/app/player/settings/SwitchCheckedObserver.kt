/*
 * Mirrors a Boolean LiveData into a MaterialSwitch's checked state. It holds the switch through a
 * SoftReference so the observer does not keep the switch from being collected.
 */
package app.player.settings

import androidx.lifecycle.Observer
import com.google.android.material.materialswitch.MaterialSwitch
import java.lang.ref.SoftReference
import org.slf4j.LoggerFactory

class SwitchCheckedObserver(private val switchId: Int, materialSwitch: MaterialSwitch) :
    Observer<Boolean?> {
    private val materialSwitchRef = SoftReference(materialSwitch)

    companion object {
        private val LOGGER = LoggerFactory.getLogger(
            SwitchCheckedObserver::class.java)
    }

    fun applyChecked(checked: Boolean?) {
        val isChecked = checked
        val switch = materialSwitchRef.get()
        // A null value, or a switch already cleared from the reference, leaves the checked state
        // untouched.
        if (isChecked != null && switch != null) {
            switch.isChecked = isChecked
        }
    }

    override fun onChanged(value: Boolean?) {
        applyChecked(value)
    }
}
