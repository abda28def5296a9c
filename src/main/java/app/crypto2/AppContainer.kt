package app.crypto2

import android.content.Context
import app.client.ServiceLocator
import java.security.SecureRandom

/**
 * The files and passwords of the app's encrypted databases (privacy, core services, CDN).
 */
object AppContainer {

    private const val PASSWORD_LENGTH = 32
    private const val PASSWORD_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

    /** Deletes the database file [name] and its companion files. */
    @JvmStatic
    fun deleteDatabase(context: Context, name: String): Boolean = context.deleteDatabase(name)

    /**
     * The password of a database, kept in the app's settings store under ([store], [key]). On
     * first use a random one is made and stored, so the database opens with the same key later.
     */
    @JvmStatic
    @Synchronized
    fun getStoredPassword(context: Context, store: String, key: String): CharArray? {
        val settings = ServiceLocator.getService(context)
        val stored = settings.getString(store, key, null)
        if (!stored.isNullOrEmpty()) return stored.toCharArray()
        val random = SecureRandom()
        val password = CharArray(PASSWORD_LENGTH) { PASSWORD_CHARS[random.nextInt(PASSWORD_CHARS.length)] }
        settings.putString(store, key, String(password))
        return password
    }
}
