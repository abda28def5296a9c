/*
 * An open class whose seven properties all return null. clearStorage hands the given context to
 * DeviceIds.clear.
 */
package app.settings4

import android.content.Context
import app.device.DeviceIds
import app.settings.SettingsValues

open class ContentSettings {

    val title: String?
        get() = null

    val settings: SettingsValues?
        get() = null

    val duration: Long?
        get() = null

    val description: String?
        get() = null

    val startTime: Long?
        get() = null

    val endTime: Long?
        get() = null

    val position: Long?
        get() = null

    /**
     * Uses only the passed context and none of the properties above.
     */
    fun clearStorage(context: Context) {
        DeviceIds.clear(context)
    }

}
