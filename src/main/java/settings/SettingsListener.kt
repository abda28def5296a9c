package settings

import com.welvelia.android.gen8.core.model.SettingEntry

/**
 * Told when the user picks an entry of the player's settings list.
 */
interface SettingsListener {
    fun onSettingSelected(settingEntry: SettingEntry)
}
