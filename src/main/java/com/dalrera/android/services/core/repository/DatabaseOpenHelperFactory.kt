/*
 * Builds the SQLCipher open-helper factory for the encrypted database. A remote setting read
 * through ApplicationSettingsHelper decides between a factory with just the key and one that also
 * runs a cipher migration right after keying.
 */
package com.dalrera.android.services.core.repository

import app.activity.ApplicationSettingsHelper
import app.client.ClientConfig
import app.security.PasswordEncoder
import org.slf4j.LoggerFactory
import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

class DatabaseOpenHelperFactory(
    val dalreraApplicationSettings: ClientConfig
) {
    companion object {
        private val logger = LoggerFactory.getLogger(DatabaseOpenHelperFactory::class.java)
    }

    /**
     * PasswordEncoder turns the chars into the key bytes. The migration check runs on every call,
     * so the setting's value at call time picks the factory.
     */
    fun createOpenHelperFactory(dbPassword: CharArray): SupportOpenHelperFactory {
        return if (isMigrationRequired()) {
            SupportOpenHelperFactory(
                PasswordEncoder.toBytes(dbPassword),
                CipherMigrationHook(),
                false
            )
        } else {
            SupportOpenHelperFactory(
                PasswordEncoder.toBytes(dbPassword)
            )
        }
    }

    /**
     * True only when the values stored for services.core / database.migration include
     * ENABLED_VALUE.
     */
    private fun isMigrationRequired(): Boolean {

        val remoteFlags = ApplicationSettingsHelper.getValues(
            dalreraApplicationSettings.context,
            "services.core",
            "database.migration"
        )

        return remoteFlags.contains(ApplicationSettingsHelper.ENABLED_VALUE)

    }

    /**
     * preKey does nothing; all the work happens in postKey, after the key has been applied.
     */
    class CipherMigrationHook : SQLiteDatabaseHook {

        override fun preKey(sqLiteConnection: SQLiteConnection) {

        }

        override fun postKey(sqLiteConnection: SQLiteConnection) {
            // cipher_migrate upgrades a database written in an older SQLCipher format, and it can
            // only run once the key is set, which is why it sits in postKey.
            sqLiteConnection.execute("PRAGMA cipher_migrate;", null, null)
        }
    }
}
