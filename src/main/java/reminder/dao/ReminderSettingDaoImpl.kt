/*
 * Implements the reminder setting DAO over a RoomDatabase. The insert and the delete share a write
 * helper that binds arguments into a compiled statement and runs it in a transaction. The single
 * read queries setting_value directly through CoroutinesRoom.execute.
 */
package reminder.dao

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import reminder.ReminderSettingEntity
import java.util.concurrent.Callable

/** Room access to the reminder_setting_entity table (see ReminderDatabase_Impl). */
class ReminderSettingDaoImpl(private val db: RoomDatabase) : ReminderSettingDao {

    /**
     * INSERT OR REPLACE means a row that conflicts on a unique key is replaced rather than failing
     * the insert.
     */
    override suspend fun insert(setting: ReminderSettingEntity) = write(
        "INSERT OR REPLACE INTO `reminder_setting_entity` (`setting_key`,`setting_value`) VALUES (?,?)",
        setting.settingKey, setting.settingValue
    )

    override suspend fun getSettingValue(key: String): String? = CoroutinesRoom.execute(db, false, Callable {
        // Only the first matching row is read. No row and a NULL value both give null.
        db.query(SimpleSQLiteQuery("SELECT setting_value FROM reminder_setting_entity WHERE setting_key = ?", arrayOf(key))).use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
        }
    })

    override suspend fun deleteAll() = write("DELETE FROM reminder_setting_entity")

    private suspend fun write(sql: String, vararg args: Any) {
        CoroutinesRoom.execute(db, true, Callable {
            db.runInTransaction {
                db.compileStatement(sql).use { statement ->
                    SimpleSQLiteQuery.bind(statement, args)
                    statement.executeUpdateDelete()
                }
            }
        })
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
