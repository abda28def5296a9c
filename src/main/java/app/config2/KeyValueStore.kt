package app.config2

/**
 * Persistent key-value settings, grouped by store name (one store per feature: "settings",
 * "services.common", "gen8_authent"...). Reads give the default when the key is absent.
 */
interface KeyValueStore {
    fun getString(store: String, key: String, default: String?): String?
    fun putString(store: String, key: String, value: String?)
    fun getBoolean(store: String, key: String, default: Boolean): Boolean
    fun putBoolean(store: String, key: String, value: Boolean)
    fun getInt(store: String, key: String, default: Int): Int
    fun putInt(store: String, key: String, value: Int)
    fun getLong(store: String, key: String, default: Long): Long
    fun putLong(store: String, key: String, value: Long)
    fun remove(store: String, vararg keys: String)

    /** Removes every key of the store; with [now] the removal is written before returning. */
    fun clear(store: String, now: Boolean)

    fun get(store: String, key: String, default: String?): String? = getString(store, key, default)
    fun put(store: String, key: String, value: String?) = putString(store, key, value)
}
