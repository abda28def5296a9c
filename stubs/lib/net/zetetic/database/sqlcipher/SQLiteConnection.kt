package net.zetetic.database.sqlcipher

import android.os.CancellationSignal
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Stand-in for a SQLCipher connection (see [SupportOpenHelperFactory]): statements run on the
 * plain SQLite database being opened.
 */
class SQLiteConnection internal constructor(private val database: SupportSQLiteDatabase) {

    fun execute(sql: String, bindArgs: Array<Any?>?, cancellationSignal: CancellationSignal?) {
        // PRAGMA statements answer rows, so they go through query; the rows are not used.
        if (sql.trimStart().startsWith("PRAGMA", ignoreCase = true)) {
            database.query(sql, bindArgs ?: emptyArray()).close()
        } else {
            database.execSQL(sql, bindArgs ?: emptyArray())
        }
    }
}
