/*
 * Looks up, upserts and clears the feature table's rows (feature, version, timestamp) on the given
 * Room database. Reads run as a single raw query, and writes run as compiled statements inside a
 * transaction through CoroutinesRoom.
 */
package storage

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import java.util.concurrent.Callable

/**
 * Room DAO of the radio database's `feature` table (written by hand: no annotation processor runs).
 */
class RadioDaoImpl(private val db: RoomDatabase) : RadioDao {

    override suspend fun findByFeature(feature: String): RadioStreamEntity? =
        CoroutinesRoom.execute(db, false, Callable {
            // The feature value is bound as the query argument; only the first matching row is
            // read, and no match gives null.
            db.query(SimpleSQLiteQuery("SELECT * FROM feature WHERE feature = ?", arrayOf(feature))).use { c ->
                if (c.moveToFirst()) {
                    RadioStreamEntity(
                        c.getString(c.getColumnIndexOrThrow("feature")),
                        c.getString(c.getColumnIndexOrThrow("version")),
                        c.getLong(c.getColumnIndexOrThrow("timestamp"))
                    )
                } else null
            }
        })

    override suspend fun insert(vararg entities: RadioStreamEntity) {
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction {
                // A single statement is rebound for each entity. A row with the same feature is
                // replaced, so the last of several duplicates wins.
                db.compileStatement("INSERT OR REPLACE INTO `feature` (`feature`,`version`,`timestamp`) VALUES (?,?,?)").use { stmt ->
                    entities.forEach {
                        stmt.bindString(1, it.feature)
                        stmt.bindString(2, it.version)
                        stmt.bindLong(3, it.timestamp)
                        stmt.executeInsert()
                    }
                }
            }
        })
    }

    /**
     * Every feature's row is removed, so findByFeature then returns null for any feature.
     */
    override suspend fun deleteAll() {
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction { db.compileStatement("DELETE FROM feature").use { it.executeUpdateDelete() } }
        })
    }
}
