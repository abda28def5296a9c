/*
 * Keeps the context id, device UUID and last activity time in a private SharedPreferences file.
 * Each write uses apply(), which updates the in-memory values at once and saves them to disk in
 * the background.
 */
package app.listener

import android.content.Context
import android.content.SharedPreferences

internal class SharedPrefsStore(context: Context) : ResultListener {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("youbora_infinity", Context.MODE_PRIVATE)

    private fun readLong(key: String): Long {
        // -1 means no activity time has been stored yet.
        return prefs.getLong(key, -1L)
    }

    private fun readString(key: String): String? {
        return prefs.getString(key, null)
    }

    private fun writeLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    private fun writeString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun onMessage(context: String) {
        writeString("context_id", context)
    }


    override fun clear() {
        // This stores the current time as the last activity time instead of removing any data.
        writeLong("last_active_id", System.currentTimeMillis())
    }

    override fun getElapsedMillis(): Long {
        return readLong("last_active_id")
    }

    fun getDeviceUuid(): String? {
        return readString("device_uuid")
    }

    fun setDeviceUuid(deviceUUID: String) {
        writeString("device_uuid", deviceUUID)
    }
}
