/*
 * Implements KeyValueStore over SharedPreferences. Each call opens the private preferences file
 * named by store and reads or writes one key there, so stores with different names never share
 * keys. Writes go through apply: a read made right after sees the new value, but the disk write
 * may still be pending.
 */
package app.crypto2

import android.content.Context
import android.content.SharedPreferences
import app.config2.KeyValueStore

/**
 * The app's persistent settings (see app.client.ServiceLocator): one SharedPreferences file per
 * store name.
 */
class HelpChannelScreen(context: Context) : KeyValueStore {

    /**
     * The application context is kept, or the given one when that is null, so a store built from
     * an Activity does not hold on to that Activity.
     */
    private val context: Context = context.applicationContext ?: context

    private fun prefs(store: String): SharedPreferences = context.getSharedPreferences(store, Context.MODE_PRIVATE)

    override fun getString(store: String, key: String, default: String?): String? = prefs(store).getString(key, default)

    override fun putString(store: String, key: String, value: String?) = prefs(store).edit().putString(key, value).apply()

    override fun getBoolean(store: String, key: String, default: Boolean): Boolean = prefs(store).getBoolean(key, default)

    override fun putBoolean(store: String, key: String, value: Boolean) = prefs(store).edit().putBoolean(key, value).apply()

    override fun getInt(store: String, key: String, default: Int): Int = prefs(store).getInt(key, default)

    override fun putInt(store: String, key: String, value: Int) = prefs(store).edit().putInt(key, value).apply()

    override fun getLong(store: String, key: String, default: Long): Long = prefs(store).getLong(key, default)

    override fun putLong(store: String, key: String, value: Long) = prefs(store).edit().putLong(key, value).apply()

    override fun remove(store: String, vararg keys: String) {
        // All keys go through one editor, so they are removed in a single apply.
        val editor = prefs(store).edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    override fun clear(store: String, now: Boolean) {
        val editor = prefs(store).edit().clear()
        // commit blocks until the file is written; apply returns at once.
        if (now) editor.commit() else editor.apply()
    }
}
