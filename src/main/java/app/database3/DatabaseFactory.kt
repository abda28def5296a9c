package app.database3

import app.activity.ConfigLists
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
        // ConfigLists.ENABLED.
        val migrationSettings = ConfigLists.read(applicationSettings.configuration, "services.core", "database.migration")
        return migrationSettings.contains(ConfigLists.ENABLED)
    }

    fun createOpenHelperFactory(dbPassword: CharArray): SupportOpenHelperFactory {
        // With migration on, the factory also gets CipherMigrationHook, so each open runs
        // cipher_migrate; otherwise only the password is passed.
        if (isMigrationEnabled()) return SupportOpenHelperFactory(PasswordEncoder.toBytes(dbPassword), CipherMigrationHook(), false)
        val factory = SupportOpenHelperFactory(PasswordEncoder.toBytes(dbPassword))

        return factory
    }

    // Issues "PRAGMA cipher_migrate" on the connection when the database is opened
    private class CipherMigrationHook : SQLiteDatabaseHook {
        override fun a(sqLiteConnection: SQLiteConnection) {
            sqLiteConnection.t("PRAGMA cipher_migrate;", null, null)
        }

        override fun b(sqLiteConnection: SQLiteConnection) {
        }
    }
}
