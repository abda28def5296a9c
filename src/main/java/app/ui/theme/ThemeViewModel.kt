/*
 * Keeps the selected night mode as Compose state and applies a new choice by saving it in the
 * background, setting AppCompat's process-wide default and then updating the state the screen
 * reads.
 */
package app.ui.theme

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.client.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.slf4j.LoggerFactory

class ThemeViewModel : ViewModel() {
    companion object {
        private val LOG = LoggerFactory.getLogger(ThemeViewModel::class.java)
        /** The AppCompat constant for "Battery Saver Only" for <=Api-28 devices */
        private val modernNightMode: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        } else {
            AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
        }
        private val legacyNightMode: Int = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            AppCompatDelegate.MODE_NIGHT_NO
        } else {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        fun getLegacyNightMode() = legacyNightMode
        fun getModernNightMode() = modernNightMode
    }
    /**
     * Starts from AppCompat's current default, so a new instance shows the mode last applied in
     * this process.
     */
    private val nightMode: MutableIntState = mutableIntStateOf(
        AppCompatDelegate.getDefaultNightMode())
    fun getNightMode(): Int {
        return nightMode.intValue
    }

    fun setNightMode(nightMode: Int) {
        this.nightMode.intValue = nightMode
    }

    fun applyNightMode(context: Context, nightMode: Int) {
        // The write runs on the IO dispatcher and is not awaited, so the theme changes before the
        // value is stored.
        viewModelScope.launch(Dispatchers.IO) {
            ServiceLocator.getService(context).putInt("settings", "night_mode", nightMode)
        }
        // This can recreate running activities. Setting the state afterward keeps getNightMode
        // equal to the applied mode.
        AppCompatDelegate.setDefaultNightMode(nightMode)
        setNightMode(nightMode)
    }
}
