package app.database2

import app.activity.ApplicationSettingsHelper
import app.client.ClientConfig
import org.slf4j.LoggerFactory
import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory
import app.security.PasswordEncoder

/**
 * SupportSQLiteOpenHelper.Factory provider for database using SQLCipher as engine.
 *
 * @param settings Shared settings to know if database migration is enabled.
 */
internal class DatabaseOpenHelperProvider(private val settings: ClientConfig) {

    /**
     * Create a new SQLCipher factory.
     *
     * @param dbPassword Password to encrypt the database.
     *
     * if migration database is enabled, this method returns a SupportOpenHelperFactory with database migration enabled
     *
     * @return a SQLCipher based factory
     */
    fun createOpenHelperFactory(dbPassword: CharArray): SupportOpenHelperFactory {
        val isMigrationEnabled = isMigrationEnabled()
        // Only with migration enabled does the factory get the hook that runs cipher_migrate;
        // otherwise the database opens without it.
        return if (isMigrationEnabled) {
            SupportOpenHelperFactory(PasswordEncoder.toBytes(dbPassword), MigrationHook(), false)
        } else {
            SupportOpenHelperFactory(PasswordEncoder.toBytes(dbPassword))
        }
    }

    private fun isMigrationEnabled(): Boolean {
        // Migration is on only when ENABLED_VALUE is among the returned values; any other value
        // leaves it off.
        val values = ApplicationSettingsHelper.getValues(settings.context, "services.core.sfr", "database.migration")
        return values.contains(ApplicationSettingsHelper.ENABLED_VALUE)
    }


    /**
     * Hook used to control the migration behavior of SQLCipher.
     *
     * Runs `PRAGMA cipher_migrate` on the connection so that an existing database
     * can be migrated to the format of the current SQLCipher version.
     */
    private class MigrationHook : SQLiteDatabaseHook {
        override fun postKey(sqLiteConnection: SQLiteConnection) {
            sqLiteConnection.execute("PRAGMA cipher_migrate;", null, null)
        }
        /**
         * Does nothing, so only postKey adds behaviour to the connection.
         */
        override fun preKey(sqLiteConnection: SQLiteConnection) {}
    }

    companion object {
        private val logger = LoggerFactory.getLogger(DatabaseOpenHelperProvider::class.java)
    }
}
