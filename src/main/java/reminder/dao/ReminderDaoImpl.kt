/*
 * Implements the reminder DAO by hand over a RoomDatabase. Every query goes through one read
 * helper that maps cursor rows to ReminderEntity. Every insert or delete goes through one write
 * helper that binds arguments into a compiled statement inside a transaction. Both helpers hand
 * their work to CoroutinesRoom.execute, reads with inTransaction false and writes with true.
 */
package reminder.dao

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import reminder.ReminderEntity
import java.util.concurrent.Callable

/** Room access to the reminder table (see ReminderDatabase_Impl). */
class ReminderDaoImpl(private val db: RoomDatabase) : ReminderDao {

    /**
     * INSERT OR REPLACE makes a reminder that conflicts with an existing row on a unique key
     * replace that row. requestCode is widened to Long for binding.
     */
    override suspend fun insert(reminder: ReminderEntity) = write(
        "INSERT OR REPLACE INTO `reminder` (`diffusion_id`,`epg_id`,`service_id`,`title`,`message`,`date_ms`,`expiration_date_ms`,`request_code`,`uri`) VALUES (?,?,?,?,?,?,?,?,?)",
        reminder.diffusionId, reminder.epgId, reminder.serviceId, reminder.title, reminder.message,
        reminder.dateMs, reminder.expirationDateMs, reminder.requestCode.toLong(), reminder.uri
    )

    override suspend fun getByDiffusionId(diffusionId: String): ReminderEntity? =
        read("SELECT * FROM reminder WHERE diffusion_id = ? LIMIT 1", diffusionId).firstOrNull()

    override suspend fun getAllReminders(): List<ReminderEntity> = read("SELECT * FROM reminder")

    /**
     * Returns only reminders whose date_ms is strictly after nowMs, earliest first; a reminder at
     * exactly nowMs is excluded.
     */
    override suspend fun getUpcomingReminders(nowMs: Long): List<ReminderEntity> =
        read("SELECT * FROM reminder WHERE date_ms > ? ORDER BY date_ms", nowMs)

    override suspend fun deleteByDiffusionId(diffusionId: String) = write("DELETE FROM reminder WHERE diffusion_id = ?", diffusionId)

    override suspend fun deleteAllReminders() = write("DELETE FROM reminder")

    /**
     * The comparison is strict, so a reminder whose expiration_date_ms equals nowMs is kept.
     */
    override suspend fun deleteExpired(nowMs: Long) = write("DELETE FROM reminder WHERE expiration_date_ms < ?", nowMs)

    private suspend fun read(sql: String, vararg args: Any): List<ReminderEntity> =
        CoroutinesRoom.execute(db, false, Callable {
            // use closes the cursor even when mapping a row throws. The list is presized to the
            // cursor's row count.
            db.query(SimpleSQLiteQuery(sql, args)).use { cursor ->
                ArrayList<ReminderEntity>(cursor.count).apply { while (cursor.moveToNext()) add(cursor.toReminder()) }
            }
        })

    private suspend fun write(sql: String, vararg args: Any) {
        CoroutinesRoom.execute(db, true, Callable {
            // Each statement runs in its own transaction, and the affected-row count from
            // executeUpdateDelete is discarded.
            db.runInTransaction {
                db.compileStatement(sql).use { statement ->
                    SimpleSQLiteQuery.bind(statement, args)
                    statement.executeUpdateDelete()
                }
            }
        })
    }

    /**
     * Columns are found by name, so SELECT * works whatever the column order.
     * getColumnIndexOrThrow throws if a column is absent.
     */
    private fun Cursor.toReminder() = ReminderEntity(
        diffusionId = getString(getColumnIndexOrThrow("diffusion_id")),
        epgId = getString(getColumnIndexOrThrow("epg_id")),
        serviceId = getString(getColumnIndexOrThrow("service_id")),
        title = getString(getColumnIndexOrThrow("title")),
        message = getString(getColumnIndexOrThrow("message")),
        dateMs = getLong(getColumnIndexOrThrow("date_ms")),
        expirationDateMs = getLong(getColumnIndexOrThrow("expiration_date_ms")),
        requestCode = getInt(getColumnIndexOrThrow("request_code")),
        uri = getString(getColumnIndexOrThrow("uri"))
    )

    /**
     * The DAO declares no type converters, so the list is empty.
     */
    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
