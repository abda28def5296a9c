/*
 * Keeps string settings in the record_setting_entity table, one row per setting_key, through Room
 * with RecordCastingEntity as the row type. The constructor prepares the insert, delete and update
 * adapters and a shared clear-all statement. getValue reads one value, insertAll writes a batch
 * through the replacing insert, and deleteAll empties the table. Reads run outside a transaction
 * and can be cancelled, while each write runs in its own transaction on Room's executor. Methods
 * take a Continuation and return Object, so Kotlin sees them as suspend functions.
 */
package app.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import records.RecordCastingEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SettingDaoImpl implements SettingDao {
   private final RoomDatabase database;
   private final EntityInsertionAdapter insertAdapter;
   private final EntityInsertionAdapter insertIgnoreAdapter;
   private final EntityDeletionOrUpdateAdapter deleteAdapter;
   private final EntityDeletionOrUpdateAdapter updateAdapter;
   private final SharedSQLiteStatement deleteAllStatement;

   public SettingDaoImpl(final RoomDatabase __db) {
      this.database = __db;
      // A row whose setting_key already exists is overwritten, so insertAll acts as
      // set-or-replace.
      this.insertAdapter = new EntityInsertionAdapter<RecordCastingEntity>(__db) {
         @Override
         protected String createQuery() {
            return "INSERT OR REPLACE INTO `record_setting_entity` (`setting_key`,`setting_value`) VALUES (?,?)";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, RecordCastingEntity value) {
            statement.bindString(1, value.getSettingKey());
            statement.bindString(2, value.getSettingValue());
         }
      };
      this.insertIgnoreAdapter = new EntityInsertionAdapter<RecordCastingEntity>(__db) {
         @Override
         protected String createQuery() {
            return "INSERT OR IGNORE INTO `record_setting_entity` (`setting_key`,`setting_value`) VALUES (?,?)";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, RecordCastingEntity value) {
            statement.bindString(1, value.getSettingKey());
            statement.bindString(2, value.getSettingValue());
         }
      };
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<RecordCastingEntity>(__db) {
         @Override
         protected String createQuery() {
            return "DELETE FROM `record_setting_entity` WHERE `setting_key` = ?";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, RecordCastingEntity value) {
            statement.bindString(1, value.getSettingKey());
         }
      };
      // The key is bound both as the new key and as the WHERE match, so an update only changes
      // setting_value.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<RecordCastingEntity>(__db) {
         @Override
         protected String createQuery() {
            return "UPDATE OR ABORT `record_setting_entity` SET `setting_key` = ?,`setting_value` = ? WHERE `setting_key` = ?";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, RecordCastingEntity value) {
            statement.bindString(1, value.getSettingKey());
            statement.bindString(2, value.getSettingValue());
            statement.bindString(3, value.getSettingKey());
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM record_setting_entity";
         }
      };
   }

   /**
    * Resolves to the stored string for the key. It resolves to null when no row matches or the
    * stored value is SQL NULL; if several rows match, only the first one read is used.
    */
   @Override
   public Object getValue(final String key, Continuation $completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT setting_value FROM record_setting_entity WHERE setting_key = ?", 1);
      _statement.bindString(1, key);
      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable() {
         @Override
         public String call() {
            Cursor _cursor = DBUtil.query(SettingDaoImpl.this.database, _statement, false, null);
            try {
               // Index 0 is setting_value, the only column selected; isNull is checked first so a
               // NULL value yields null.
               return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
            } finally {
               // The cursor is closed and the pooled query released even when reading throws.
               _cursor.close();
               _statement.release();
            }
         }
      }, $completion);
   }

   /**
    * The array's runtime type must be RecordCastingEntity[], or the cast throws ClassCastException
    * before any write.
    */
   @Override
   public Object insertAll(Object[] entities, Continuation $completion) {
      return this.insertEntities((RecordCastingEntity[]) entities, $completion);
   }

   /**
    * Writes all entities with INSERT OR REPLACE in one transaction and discards the row ids. An
    * exception partway through rolls back the whole batch.
    */
   public Object insertEntities(final RecordCastingEntity[] entities, final Continuation $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable() {
         @Override
         public Unit call() {
            SettingDaoImpl.this.database.beginTransaction();

            Unit result;
            try {
               SettingDaoImpl.this.insertAdapter.insert(entities);
               SettingDaoImpl.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               SettingDaoImpl.this.database.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object deleteAll(Continuation $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable() {
         @Override
         public Unit call() {
            // The statement is acquired outside the try, and the outer finally returns it to the
            // shared holder even when the delete or the transaction fails.
            SupportSQLiteStatement _stmt = SettingDaoImpl.this.deleteAllStatement.acquire();

            Unit result;
            try {
               SettingDaoImpl.this.database.beginTransaction();

               try {
                  _stmt.executeUpdateDelete();
                  SettingDaoImpl.this.database.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  SettingDaoImpl.this.database.endTransaction();
               }
            } finally {
               SettingDaoImpl.this.deleteAllStatement.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   /**
    * Returns the shared immutable empty list; trying to add to it throws
    * UnsupportedOperationException.
    */
   public static List emptyList() {
      List list = Collections.emptyList();
      return list;
   }
}
