package net.zetetic.database.sqlcipher

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * A stand-in for SQLCipher's open helper factory: SQLCipher's native library can't be loaded
 * under Robolectric, so this opens plain SQLite databases through the framework helper. The key
 * encrypts nothing; the hook is still given the connection before and after the database opens.
 */
class SupportOpenHelperFactory @JvmOverloads constructor(
    private val key: ByteArray?,
    private val hook: SQLiteDatabaseHook? = null,
    private val clearPassphrase: Boolean = true
) : SupportSQLiteOpenHelper.Factory {

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val callback = configuration.callback
        val hooked = object : SupportSQLiteOpenHelper.Callback(callback.version) {
            override fun onConfigure(db: SupportSQLiteDatabase) {
                hook?.preKey(SQLiteConnection(db))
                hook?.postKey(SQLiteConnection(db))
                if (clearPassphrase) key?.fill(0)
                callback.onConfigure(db)
            }

            override fun onCreate(db: SupportSQLiteDatabase) = callback.onCreate(db)

            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) =
                callback.onUpgrade(db, oldVersion, newVersion)

            override fun onDowngrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) =
                callback.onDowngrade(db, oldVersion, newVersion)

            override fun onOpen(db: SupportSQLiteDatabase) = callback.onOpen(db)

            override fun onCorruption(db: SupportSQLiteDatabase) = callback.onCorruption(db)
        }
        return FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(hooked)
                .noBackupDirectory(configuration.useNoBackupDirectory)
                .allowDataLossOnRecovery(configuration.allowDataLossOnRecovery)
                .build()
        )
    }
}
