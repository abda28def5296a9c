/*
 * Wraps an activity window's brightness override, a fraction from 0 to 1 where -1 means the window
 * follows the system setting. fromActivity also captures the system brightness as
 * initialBrightness, converting it from its 0 to 255 scale.
 */
package app.device

import android.app.Activity
import android.provider.Settings
import org.slf4j.LoggerFactory

class ScreenBrightnessController private constructor(private val activity: Activity,
                                                     private val initialBrightness: Float) {
    companion object {
        private val LOG = LoggerFactory.getLogger(ScreenBrightnessController::class.java)

        fun fromActivity(activity: Activity): ScreenBrightnessController {
            val brightnessWindowsAttribute = activity.window.attributes.screenBrightness
            val brightnessSystem = try {
                // Automatic mode and a missing setting both fall back to 128, which becomes 128 /
                // 255 ≈ 0.5 below.
                if (Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) {
                    Settings.System.getInt(activity.contentResolver,
                            Settings.System.SCREEN_BRIGHTNESS)
                } else {
                    128
                }
            } catch (e: Settings.SettingNotFoundException) {
                // Fallback to middle screen brightness value
                128
            }

            return ScreenBrightnessController(activity, (brightnessSystem / 255F))
        }

    }

    val screenBrightness: Float
        get() = activity.window.attributes.screenBrightness

    fun resetBrightness() {
        setScreenBrightness(-1F)
    }

    fun setScreenBrightness(percent: Float) {
        val lp = activity.window.attributes
        lp.screenBrightness = percent
        // Assigning the attributes back is what makes the window apply the new value; changing lp
        // alone does not.
        activity.window.attributes = lp
    }
}
