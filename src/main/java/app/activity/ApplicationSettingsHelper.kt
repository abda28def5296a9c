package app.activity

import android.content.Context
import app.client.ServiceLocator

/**
 * Reads switches of the application settings: the value stored under a store and key is a
 * comma-separated list (for example "database.migration" = "enabled").
 */
object ApplicationSettingsHelper {

    const val ENABLED_VALUE = "enabled"

    /**
     * The listed values, trimmed; empty when nothing is stored.
     */
    @JvmStatic
    fun getValues(context: Context, store: String, key: String): List<String> {
        val value = ServiceLocator.getService(context).getString(store, key, null) ?: return emptyList()
        return value.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }
}
