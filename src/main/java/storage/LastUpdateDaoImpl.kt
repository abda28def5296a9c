/*
 * Reads and writes the radio table with raw SQL on the given Room database. Every read goes
 * through select, which maps each cursor row with toRadio. Every write compiles one statement
 * inside a transaction that CoroutinesRoom runs while the caller suspends. observeAll re-runs the
 * same full select each time Room marks the table as changed.
 */
package storage

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import java.util.concurrent.Callable

/**
 * Room DAO of the radio database's `radio` table (written by hand: no annotation processor runs).
 */
class LastUpdateDaoImpl(private val db: RoomDatabase) : LastUpdateDao {

    /**
     * The columns are looked up by name, so column order doesn't matter; a column missing from the
     * cursor throws.
     */
    private fun Cursor.toRadio() = RadioEntity(
        id = getString(getColumnIndexOrThrow("id")),
        name = getString(getColumnIndexOrThrow("name")),
        logoUrl = getString(getColumnIndexOrThrow("logo_url")),
        streamUrl = getString(getColumnIndexOrThrow("stream_url")),
        position = getInt(getColumnIndexOrThrow("position")),
        lastListening = getLong(getColumnIndexOrThrow("last_listening"))
    )

    /**
     * The list is sized to the cursor's row count, so it grows only once; an empty table gives an
     * empty list.
     */
    private fun select(sql: String, vararg args: Any): List<RadioEntity> =
        db.query(SimpleSQLiteQuery(sql, args)).use { c ->
            val list = ArrayList<RadioEntity>(c.count)
            while (c.moveToNext()) list.add(c.toRadio())
            list
        }

    /**
     * The LiveData re-queries only while it is observed and the radio table is invalidated; false
     * means the query runs outside a transaction.
     */
    override fun observeAll(): LiveData<List<RadioEntity>> =
        db.invalidationTracker.createLiveData(arrayOf("radio"), false, Callable { select("SELECT * FROM radio") })

    override suspend fun getAll(): List<RadioEntity> =
        CoroutinesRoom.execute(db, false, Callable { select("SELECT * FROM radio") })

    override suspend fun getAllByRecentListening(): List<RadioEntity> =
        CoroutinesRoom.execute(db, false, Callable { select("SELECT * FROM radio ORDER BY last_listening DESC") })

    /**
     * The result is the first row matching the id, or null when no row has it.
     */
    override suspend fun getById(id: String): RadioEntity? =
        CoroutinesRoom.execute(db, false, Callable { select("SELECT * FROM radio WHERE id = ?", id).firstOrNull() })

    override suspend fun update(entity: RadioEntity) {
        // true runs the callable in Room's transaction mode, so the write takes the database's
        // write lock before runInTransaction opens the transaction.
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction {
                // The id is bound last because it fills the WHERE clause; an id with no row
                // changes nothing and raises no error.
                db.compileStatement("UPDATE `radio` SET `name` = ?,`logo_url` = ?,`stream_url` = ?,`position` = ?,`last_listening` = ? WHERE `id` = ?").use { stmt ->
                    stmt.bindString(1, entity.name)
                    stmt.bindString(2, entity.logoUrl)
                    stmt.bindString(3, entity.streamUrl)
                    stmt.bindLong(4, entity.position.toLong())
                    stmt.bindLong(5, entity.lastListening)
                    stmt.bindString(6, entity.id)
                    stmt.executeUpdateDelete()
                }
            }
        })
    }

    override suspend fun insert(vararg entities: RadioEntity) {
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction {
                // One statement serves every entity, and each pass rebinds all six values before
                // inserting. Two entities with the same id leave the later one stored; an empty
                // call commits an empty transaction.
                db.compileStatement("INSERT OR REPLACE INTO `radio` (`id`,`name`,`logo_url`,`stream_url`,`position`,`last_listening`) VALUES (?,?,?,?,?,?)").use { stmt ->
                    entities.forEach {
                        stmt.bindString(1, it.id)
                        stmt.bindString(2, it.name)
                        stmt.bindString(3, it.logoUrl)
                        stmt.bindString(4, it.streamUrl)
                        stmt.bindLong(5, it.position.toLong())
                        stmt.bindLong(6, it.lastListening)
                        stmt.executeInsert()
                    }
                }
            }
        })
    }

    /**
     * Only the rows are removed, and observers of observeAll then receive an empty list.
     */
    override suspend fun deleteAll() {
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction { db.compileStatement("DELETE FROM radio").use { it.executeUpdateDelete() } }
        })
    }
}
