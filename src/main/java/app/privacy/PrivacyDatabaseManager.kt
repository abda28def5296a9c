package app.privacy

import app.client.ClientConfig
import app.config.ConfigValues
import app.crypto2.AppContainer
import app.database3.DatabaseFactory
import com.dalrera.android.services.privacy.database.PrivacyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class PrivacyDatabaseManager(private val settings: ClientConfig) {

    companion object {
        @JvmStatic
        private val logger: Logger = LoggerFactory.getLogger(PrivacyDatabaseManager::class.java)
    }

    private var database: PrivacyDatabase? = null

    /**
     * Load database
     */
    open suspend fun getDatabase(): PrivacyDatabase? {
        return withContext(Dispatchers.IO) {
            open(true)
            return@withContext database
        }
    }

    /**
     * Serializes concurrent loads so at most one database instance is created.
     */
    @Synchronized
    private fun open(retry: Boolean) {
        if (database == null) {

            // Offline mode uses a null factory, which skips sqlcipher and the password.
            val supportOpenHelperFactory = if (settings.offlineMode) {
                null
            } else {
                System.loadLibrary("sqlcipher")
                DatabaseFactory(settings).createOpenHelperFactory(getPassword())
            }

            database = PrivacyDatabase.create(
                    context = settings.context,
                    factory = supportOpenHelperFactory,
                    inMemory = false
            )
            try {
                // Forces the file open now, so an unreadable file fails here rather than later.
                database!!.openHelper.writableDatabase
            } catch (t: Throwable) {
                // Unreadable database: drop the file and try once more
                AppContainer.deleteDatabase(settings.context, "privacy-sr.db")
                database = null

                // The second attempt passes false; if it also fails, database stays null.
                if (retry) {
                    open(false)
                }
            }
        }
    }

    fun getPassword(): CharArray {
        // The !! throws if no password is stored.
        return if (settings.retryOnFailure) {
            AppContainer.getStoredPassword(
                    settings.context,
                    "services.privacy",
                    "db_pw"
            )!!
        } else {
            ConfigValues.getCharValue(ConfigValues.CharKey.SUN_DATABASE_CLIENT_PASSWORD)
        }
    }
}
