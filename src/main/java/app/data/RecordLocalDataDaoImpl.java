/*
 * Stores per-recording local flags in the record_local_data_entity table through Room, keyed by
 * recording id with one boolean column saying whether deletion was proposed. The constructor
 * prepares the insert, delete and update adapters and a shared clear-all statement, and the
 * coroutine methods run them on Room's executors. Each write is wrapped in its own transaction, so
 * a batch commits whole or not at all. Every public method takes a Kotlin Continuation and returns
 * Object, so Kotlin callers see them as suspend functions resolving to the result. The boolean is
 * stored as an integer through the converter and turned back into a boolean on read.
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
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalrera.android.tv.record.database.converter.BooleanConverter;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import records.RecordLocalDataEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class RecordLocalDataDaoImpl implements RecordDao {
   private final RoomDatabase database;
   private final EntityInsertionAdapter insertAdapter;
   private final EntityInsertionAdapter insertIgnoreAdapter;
   private final EntityDeletionOrUpdateAdapter deleteAdapter;
   private final EntityDeletionOrUpdateAdapter updateAdapter;
   /**
    * Every bind and getByEpgId use this one instance, so both directions of the boolean column go
    * through the same mapping.
    */
   private final BooleanConverter converter = new BooleanConverter();
   private final SharedSQLiteStatement deleteAllStatement;

   public RecordLocalDataDaoImpl(final RoomDatabase __db) {
      this.database = __db;
      // Upsert variant: a row whose recording_id already exists is replaced by the new values.
      this.insertAdapter = new EntityInsertionAdapter<RecordLocalDataEntity>(__db) {
         @Override
         protected String createQuery() {
            return "INSERT OR REPLACE INTO `record_local_data_entity` (`recording_id`,`was_delete_proposed`) VALUES (?,?)";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, RecordLocalDataEntity value) {
            statement.bindString(1, value.getRecordingId());
            // The boolean becomes an integer here; getByEpgId reverses it with toBoolean.
            statement.bindLong(2, RecordLocalDataDaoImpl.this.converter.toInt(value.getWasDeleteProposed()));
         }
      };
      // insertAll uses this adapter, so an entity whose recording_id is already stored leaves that
      // row as it was.
      this.insertIgnoreAdapter = new EntityInsertionAdapter<RecordLocalDataEntity>(__db) {
         @Override
         protected String createQuery() {
            return "INSERT OR IGNORE INTO `record_local_data_entity` (`recording_id`,`was_delete_proposed`) VALUES (?,?)";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, RecordLocalDataEntity value) {
            statement.bindString(1, value.getRecordingId());
            statement.bindLong(2, RecordLocalDataDaoImpl.this.converter.toInt(value.getWasDeleteProposed()));
         }
      };
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<RecordLocalDataEntity>(__db) {
         @Override
         protected String createQuery() {
            return "DELETE FROM `record_local_data_entity` WHERE `recording_id` = ?";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, RecordLocalDataEntity value) {
            statement.bindString(1, value.getRecordingId());
         }
      };
      // The recording id is bound both as the new key and as the WHERE match, so an update never
      // changes the key. An entity with no matching row changes nothing. A constraint conflict
      // raises an error, which ends the batch's transaction without committing.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<RecordLocalDataEntity>(__db) {
         @Override
         protected String createQuery() {
            return "UPDATE OR ABORT `record_local_data_entity` SET `recording_id` = ?,`was_delete_proposed` = ? WHERE `recording_id` = ?";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, RecordLocalDataEntity value) {
            statement.bindString(1, value.getRecordingId());
            statement.bindLong(2, RecordLocalDataDaoImpl.this.converter.toInt(value.getWasDeleteProposed()));
            statement.bindString(3, value.getRecordingId());
         }
      };
      // One compiled statement is reused across calls; deleteAll() acquires it and must release it
      // after use.
      this.deleteAllStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM record_local_data_entity";
         }
      };
   }

   /**
    * Inserts the batch with INSERT OR IGNORE inside one transaction and returns the row ids in
    * input order. If any insert throws, setTransactionSuccessful is skipped and endTransaction
    * rolls every row of the batch back.
    */
   public Object insertAll(final RecordLocalDataEntity[] entities, final Continuation $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable() {
         @Override
         public List call() {
            RecordLocalDataDaoImpl.this.database.beginTransaction();

            List list;
            try {
               list = RecordLocalDataDaoImpl.this.insertIgnoreAdapter.insertAndReturnIdsList(entities);
               RecordLocalDataDaoImpl.this.database.setTransactionSuccessful();
            } finally {
               RecordLocalDataDaoImpl.this.database.endTransaction();
            }

            return list;
         }
      }, $completion);
   }

   /**
    * Bridges the untyped interface method. The array's runtime type must be
    * RecordLocalDataEntity[], otherwise the cast throws ClassCastException before any database
    * work starts.
    */
   @Override
   public Object insertAll(Object[] entities, Continuation $completion) {
      return this.insertAll((RecordLocalDataEntity[]) entities, $completion);
   }

   /**
    * Deletes each entity by its recording_id in one transaction. An id with no stored row simply
    * deletes nothing, and if one delete throws, the whole batch rolls back.
    */
   @Override
   public Object deleteAll(final Object[] entities, final Continuation $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable() {
         @Override
         public Unit call() {
            RecordLocalDataDaoImpl.this.database.beginTransaction();
            try {
               RecordLocalDataDaoImpl.this.deleteAdapter.handleMultiple(entities);
               RecordLocalDataDaoImpl.this.database.setTransactionSuccessful();
               // Returning from inside try still runs the finally, so the transaction is ended
               // after being marked successful.
               return Unit.INSTANCE;
            } finally {
               RecordLocalDataDaoImpl.this.database.endTransaction();
            }
         }
      }, $completion);
   }

   /**
    * Same cast rule as insertAll: a plain Object[] fails with ClassCastException.
    */
   @Override
   public Object updateAll(Object[] entities, Continuation $completion) {
      return this.updateEntities((RecordLocalDataEntity[]) entities, $completion);
   }

   /**
    * Runs the update statement for every entity in one transaction and resolves to Unit, since
    * there is no value to return.
    */
   public Object updateEntities(final RecordLocalDataEntity[] entities, final Continuation $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable() {
         @Override
         public Unit call() {
            RecordLocalDataDaoImpl.this.database.beginTransaction();

            Unit result;
            try {
               RecordLocalDataDaoImpl.this.updateAdapter.handleMultiple(entities);
               RecordLocalDataDaoImpl.this.database.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               RecordLocalDataDaoImpl.this.database.endTransaction();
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
            // The statement is acquired before the try, and the outer finally hands it back even
            // if beginTransaction or the delete throws.
            SupportSQLiteStatement _stmt = RecordLocalDataDaoImpl.this.deleteAllStatement.acquire();

            Unit result;
            try {
               RecordLocalDataDaoImpl.this.database.beginTransaction();

               try {
                  _stmt.executeUpdateDelete();
                  RecordLocalDataDaoImpl.this.database.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  RecordLocalDataDaoImpl.this.database.endTransaction();
               }
            } finally {
               RecordLocalDataDaoImpl.this.deleteAllStatement.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   // Removes every row whose recording id is not in the given list.
   @Override
   public Object deleteAllExcept(final List recordingIds, final Continuation $completion) {
      return CoroutinesRoom.execute(this.database, true, new Callable() {
         @Override
         public Unit call() {
            StringBuilder _stringBuilder = StringUtil.newStringBuilder();
            _stringBuilder.append("DELETE from record_local_data_entity WHERE recording_id NOT IN (");
            // Writes one placeholder per id; for example, ["r1","r2"] gives "NOT IN (?,?)". An
            // empty list yields "NOT IN ()", which SQLite accepts as true for every row, so all
            // rows are deleted.
            StringUtil.appendPlaceholders(_stringBuilder, recordingIds.size());
            String _sql = _stringBuilder.append(")").toString();
            // The statement is compiled on each call because its text depends on the list size,
            // unlike the shared statement used by deleteAll().
            SupportSQLiteStatement _stmt = RecordLocalDataDaoImpl.this.database.compileStatement(_sql);
            // Bind indexes start at 1, so the first id fills the first placeholder.
            int _argIndex = 1;
            for (String _item : (List<String>) recordingIds) {
               _stmt.bindString(_argIndex, _item);
               _argIndex++;
            }
            // The transaction begins only after binding, so only the delete itself runs inside it.
            RecordLocalDataDaoImpl.this.database.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               RecordLocalDataDaoImpl.this.database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               RecordLocalDataDaoImpl.this.database.endTransaction();
            }
         }
      }, $completion);
   }

   /**
    * Looks up one row whose recording_id equals epgId and resolves to the entity, or to null when
    * no row matches.
    */
   @Override
   public Object getByEpgId(final String epgId, Continuation $completion) {
      // The query is built and bound on the calling thread before execute. The read runs outside a
      // transaction (false), and the cancellation signal lets a cancelled coroutine stop the
      // query.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM record_local_data_entity WHERE recording_id = ? LIMIT 1", 1);
      _statement.bindString(1, epgId);
      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable() {
         @Override
         public RecordLocalDataEntity call() {
            RecordLocalDataEntity _result = null;
            Cursor _cursor = DBUtil.query(RecordLocalDataDaoImpl.this.database, _statement, false, null);
            try {
               // Column indexes are looked up by name, so a missing column throws instead of
               // silently reading the wrong column.
               int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
               int _cursorIndexOfWasDeleteProposed = CursorUtil.getColumnIndexOrThrow(_cursor, "was_delete_proposed");
               // On an empty cursor moveToFirst returns false, leaving _result null.
               if (_cursor.moveToFirst()) {
                  String _tmpRecordingId = _cursor.getString(_cursorIndexOfRecordingId);
                  int _tmp = _cursor.getInt(_cursorIndexOfWasDeleteProposed);
                  boolean _tmpWasDeleteProposed = RecordLocalDataDaoImpl.this.converter.toBoolean(_tmp);
                  _result = new RecordLocalDataEntity(_tmpRecordingId, _tmpWasDeleteProposed);
               }
            } finally {
               // The cursor is closed and the pooled query released even if reading throws; after
               // release, _statement must not be used again.
               _cursor.close();
               _statement.release();
            }
            return _result;
         }
      }, $completion);
   }

   /**
    * Returns the shared immutable empty list, so trying to add to it throws
    * UnsupportedOperationException.
    */
   public static List emptyList() {
      List list = Collections.emptyList();
      return list;
   }
}
