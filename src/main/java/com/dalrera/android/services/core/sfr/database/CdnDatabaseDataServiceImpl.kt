/*
 * Builds one Room database on first use and keeps it, handing it out through a suspend getter, a
 * Flow, or a fire-and-forget launch. All three routes call the synchronized initDatabaseSync, so
 * the instance is built at most once while it stays non-null. Outside offline mode the database is
 * opened through a SQLCipher helper factory keyed by resolvePassword. If opening fails, the file
 * is deleted and one more attempt is made.
 */
package com.dalrera.android.services.core.sfr.database

import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import androidx.annotation.UiThread
import androidx.room.Room
import app.client.ClientConfig
import app.crypto2.AppContainer
import app.database2.DatabaseOpenHelperProvider
import app.secrets.SecretProvider
import app.secrets.SecretProvider.PasswordKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

class CdnDatabaseDataServiceImpl(
    private val dalreraApplicationSettings: ClientConfig
) {

    companion object {

        private val LOGGER: Logger = LoggerFactory.getLogger(CdnDatabaseDataServiceImpl::class.java)

        private const val DATABASE_NAME = "cdn-sr.db"

        private const val DATABASE_PASSWORD = "db_pw"
    }

    /**
     * Cached instance: null until an open succeeds, and reset to null after a failed open so the
     * next caller tries again.
     */
    private var cdnDatabase: CdnDatabase? = null

    /**
     * Synchronized on this instance so that concurrent callers on the IO dispatcher never build
     * two databases. With retry true, a failure allows one recursive attempt with retry false, so
     * each call makes at most two attempts.
     */
    @AnyThread
    @Synchronized
    private fun initDatabaseSync(retry: Boolean) {
        if (cdnDatabase == null) {
            val sqLitePassword: SupportOpenHelperFactory?
            if (!dalreraApplicationSettings.offlineMode) {
                // The native library must be loaded before the SQLCipher helper factory is created
                // and used.
                System.loadLibrary("sqlcipher")

                val databaseOpenHelper =
                    DatabaseOpenHelperProvider(
                        dalreraApplicationSettings
                    )
                sqLitePassword = databaseOpenHelper.createOpenHelperFactory(resolvePassword())
            } else {
                // A null factory leaves Room on its default open helper, so the offline database
                // is not encrypted.
                sqLitePassword = null
            }

            // Only the 4→5 and 5→6 migrations are supplied; any other version change falls back to
            // destructive migration and drops the data.
            cdnDatabase =
                Room.databaseBuilder(dalreraApplicationSettings.context, CdnDatabase::class.java, DATABASE_NAME)
                    .addMigrations(CdnDatabase.MIGRATION_4_TO_5)
                    .addMigrations(CdnDatabase.MIGRATION_5_TO_6)
                    .fallbackToDestructiveMigration()
                    .openHelperFactory(sqLitePassword)
                    .build()

            try {
                // Room opens lazily, so this forces the open now and makes a bad password or
                // corrupt file fail inside this try.
                cdnDatabase!!.openHelper.writableDatabase
            } catch (throwable: Throwable) {
                // Deleting the file lets the retry create a fresh database; the stored rows are
                // lost.
                AppContainer.deleteDatabase(
                    dalreraApplicationSettings.context,
                    DATABASE_NAME
                )
                cdnDatabase = null

                if (retry) {
                    initDatabaseSync(false)
                }
            }
        }
    }

    /**
     * Can return null when both open attempts fail.
     */
    internal suspend fun getCdnDatabase(): CdnDatabase? {
        return withContext(Dispatchers.IO) {
            initDatabaseSync(true)
            cdnDatabase
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    @UiThread
    @Synchronized
    internal fun getCdnDatabaseFlow(): Flow<CdnDatabase?> {
        return flow {
            initDatabaseSync(true)
            emit(cdnDatabase)
        }.flowOn(Dispatchers.IO)
    }

    //
    // Security
    //
    fun getDatabasePassword(): CharArray? {
        return CharArray(0)
    }

    fun initDatabase() {
        CoroutineScope(Dispatchers.IO).launch {
            initDatabaseSync(true)
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    fun resolvePassword(): CharArray {
        // With retryOnFailure set, the stored password is used, and the !! throws if none is
        // stored. Otherwise it comes from SecretProvider.
        return if (dalreraApplicationSettings.retryOnFailure) {
            AppContainer.getStoredPassword(dalreraApplicationSettings.context, "services.core.sfr", DATABASE_PASSWORD)!!
        } else {
            SecretProvider.getPassword(PasswordKey.CDN_DATABASE_CLIENT_PASSWORD)
        }
    }
}
