/*
 * Builds the SQLCipher open-helper factory for a password, using the bytes from
 * PasswordEncoder.toBytes as the key. When the settings turn migration on, the factory also gets a
 * hook that runs cipher_migrate right after each connection is keyed. Otherwise it returns a plain
 * factory with no hook.
 */
package app.database3

import app.activity.ApplicationSettingsHelper
import app.client.ClientConfig
import app.security.PasswordEncoder
import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

class DatabaseFactory(private val applicationSettings: ClientConfig) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(DatabaseFactory::class.java)
    }

    private fun isMigrationEnabled(): Boolean {
        // Migration is on only when the "database.migration" entry under "services.core" contains
        // ApplicationSettingsHelper.ENABLED_VALUE.
        val migrationSettings = ApplicationSettingsHelper.getValues(applicationSettings.context, "services.core", "database.migration")
        return migrationSettings.contains(ApplicationSettingsHelper.ENABLED_VALUE)
    }

    /**
     * The migration setting is read again on every call, so a changed setting applies to the next
     * factory built.
     */
    fun createOpenHelperFactory(dbPassword: CharArray): SupportOpenHelperFactory {
        if (isMigrationEnabled()) return SupportOpenHelperFactory(PasswordEncoder.toBytes(dbPassword), CipherMigrationHook(), false)
        val factory = SupportOpenHelperFactory(PasswordEncoder.toBytes(dbPassword))

        return factory
    }

    // Issues "PRAGMA cipher_migrate" on the connection when the database is opened
    private class CipherMigrationHook : SQLiteDatabaseHook {
        override fun preKey(sqLiteConnection: SQLiteConnection) {
        }

        /**
         * This runs in postKey because cipher_migrate needs the key already applied to the
         * connection before it can upgrade the database's format.
         */
        override fun postKey(sqLiteConnection: SQLiteConnection) {
            sqLiteConnection.execute("PRAGMA cipher_migrate;", null, null)
        }
    }
}
