/*
 * Stores and reads landline rows of the vinci_ups_landline table through Room, each row holding
 * id, siebel_id, login and ndi. The constructor builds reusable insert, delete and update adapters
 * plus two shared DELETE statements, all tied to the one RoomDatabase kept in db. Every public
 * method returns whatever CoroutinesRoom.execute or RoomDatabaseKt.withTransaction returns, so
 * callers get their result through the given Continuation rather than directly. Writes run with
 * the transaction flag set and wrap their statement in beginTransaction, setTransactionSuccessful
 * and endTransaction, while getByLogin reads without a transaction and maps every cursor row to an
 * entity.
 */
package app.accounts.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import app.store.entity.VinciUpsLandlineEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class LandlineDaoImpl implements LandlineDao {
   private final RoomDatabase db;
   /**
    * INSERT OR REPLACE upserts: when the new row conflicts with an existing one, SQLite deletes
    * the old row and inserts this one.
    */
   private final EntityInsertionAdapter<VinciUpsLandlineEntity> __insertionAdapterOfUpsLandlineEntity;
   /**
    * Used by insertAll. INSERT OR ABORT makes a conflicting row fail the statement, and the
    * exception leaves insertAll before setTransactionSuccessful, so the whole batch rolls back.
    */
   private final EntityInsertionAdapter<VinciUpsLandlineEntity> __insertionAdapterOfUpsLandlineEntity_1;
   private final EntityDeletionOrUpdateAdapter<VinciUpsLandlineEntity> __deletionAdapterOfUpsLandlineEntity;
   private final EntityDeletionOrUpdateAdapter<VinciUpsLandlineEntity> __updateAdapterOfUpsLandlineEntity;
   /**
    * Shared statements are compiled once and lent out through acquire and release, so each use
    * must release in a finally block.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteByLogin;
   private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

   public LandlineDaoImpl(RoomDatabase __db) {
      this.db = __db;
      this.__insertionAdapterOfUpsLandlineEntity = new EntityInsertionAdapter<VinciUpsLandlineEntity>(__db) {
         @Override
         protected void bind(SupportSQLiteStatement statement, VinciUpsLandlineEntity value) {
            // Indices are 1-based and follow the column list in createQuery. A null id is bound as
            // SQL NULL, because unboxing it for bindLong would throw NullPointerException.
            if (value.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, value.getId());
            }

            // bindString does not accept null, so siebelId, login and ndi must be non-null when a
            // row is written.
            statement.bindString(2, value.getSiebelId());
            statement.bindString(3, value.getLogin());
            statement.bindString(4, value.getNdi());
         }

         @Override
         protected String createQuery() {
            return "INSERT OR REPLACE INTO `vinci_ups_landline` (`id`,`siebel_id`,`login`,`ndi`) VALUES (?,?,?,?)";
         }
      };
      this.__insertionAdapterOfUpsLandlineEntity_1 = new EntityInsertionAdapter<VinciUpsLandlineEntity>(__db) {
         @Override
         protected void bind(SupportSQLiteStatement statement, VinciUpsLandlineEntity value) {
            if (value.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, value.getId());
            }

            statement.bindString(2, value.getSiebelId());
            statement.bindString(3, value.getLogin());
            statement.bindString(4, value.getNdi());
         }

         @Override
         protected String createQuery() {
            return "INSERT OR ABORT INTO `vinci_ups_landline` (`id`,`siebel_id`,`login`,`ndi`) VALUES (?,?,?,?)";
         }
      };
      this.__deletionAdapterOfUpsLandlineEntity = new EntityDeletionOrUpdateAdapter<VinciUpsLandlineEntity>(__db) {
         @Override
         protected void bind(SupportSQLiteStatement statement, VinciUpsLandlineEntity value) {
            // Only the id is bound, so deletion matches by id alone. A null id gives WHERE id =
            // NULL, which is never true, so nothing is deleted.
            if (value.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, value.getId());
            }

         }

         @Override
         protected String createQuery() {
            return "DELETE FROM `vinci_ups_landline` WHERE `id` = ?";
         }
      };
      this.__updateAdapterOfUpsLandlineEntity = new EntityDeletionOrUpdateAdapter<VinciUpsLandlineEntity>(__db) {
         @Override
         protected void bind(SupportSQLiteStatement statement, VinciUpsLandlineEntity value) {
            if (value.getId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, value.getId());
            }

            statement.bindString(2, value.getSiebelId());
            statement.bindString(3, value.getLogin());
            statement.bindString(4, value.getNdi());
            // Parameter 5 is the WHERE key and repeats the id from parameter 1, so an update
            // rewrites the row in place and keeps its id. A null id matches no row and changes
            // zero rows.
            if (value.getId() == null) {
               statement.bindNull(5);
            } else {
               statement.bindLong(5, value.getId());
            }

         }

         @Override
         protected String createQuery() {
            return "UPDATE OR ABORT `vinci_ups_landline` SET `id` = ?,`siebel_id` = ?,`login` = ?,`ndi` = ? WHERE `id` = ?";
         }
      };
      this.__preparedStmtOfDeleteByLogin = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            String _query = "DELETE FROM vinci_ups_landline WHERE login = ?";
            return _query;
         }
      };
      this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            String _query = "DELETE FROM vinci_ups_landline";
            return _query;
         }
      };
   }

   @Override
   public Object deleteByLogin(final String login, Continuation continuation) {
      // The true flag marks the work as a write transaction for Room's coroutine executor. The
      // callable still opens its own transaction around the single DELETE.
      return CoroutinesRoom.execute(this.db, true, new Callable<Integer>() {
         @Override
         public Integer call() throws Exception {
            // The login is bound after acquire because the shared statement may still hold values
            // from an earlier use.
            SupportSQLiteStatement _stmt = LandlineDaoImpl.this.__preparedStmtOfDeleteByLogin.acquire();
            _stmt.bindString(1, login);

            Integer deleted;
            try {
               LandlineDaoImpl.this.db.beginTransaction();

               try {
                  // executeUpdateDelete returns the count of removed rows: two rows with this
                  // login give 2, none give 0.
                  int _result = _stmt.executeUpdateDelete();
                  // Success is marked only after the statement finishes, so an exception here
                  // makes endTransaction roll back.
                  LandlineDaoImpl.this.db.setTransactionSuccessful();
                  deleted = _result;
               } finally {
                  LandlineDaoImpl.this.db.endTransaction();
               }

               return deleted;
            } finally {
               // Released even on failure so the shared statement can be acquired again.
               LandlineDaoImpl.this.__preparedStmtOfDeleteByLogin.release(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object deleteAll(Continuation continuation) {
      return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            SupportSQLiteStatement _stmt = LandlineDaoImpl.this.__preparedStmtOfDeleteAll.acquire();

            Unit result;
            try {
               LandlineDaoImpl.this.db.beginTransaction();

               try {
                  // The row count is discarded; this method only reports completion with Unit.
                  _stmt.executeUpdateDelete();
                  LandlineDaoImpl.this.db.setTransactionSuccessful();
                  result = Unit.INSTANCE;
               } finally {
                  LandlineDaoImpl.this.db.endTransaction();
               }

               return result;
            } finally {
               LandlineDaoImpl.this.__preparedStmtOfDeleteAll.release(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object insertAll(final List entities, Continuation continuation) {
      return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            LandlineDaoImpl.this.db.beginTransaction();

            Unit result;
            try {
               // The raw List must hold only VinciUpsLandlineEntity values, or binding throws. An empty
               // list writes nothing and commits an empty transaction.
               LandlineDaoImpl.this.__insertionAdapterOfUpsLandlineEntity_1.insert(entities);
               LandlineDaoImpl.this.db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               LandlineDaoImpl.this.db.endTransaction();
            }

            return result;
         }
      }, continuation);
   }

   @Override
   public Object getByLogin(final String login, Continuation continuation) {
      // The pooled query is acquired with one argument slot and must be released after reading,
      // which the finally block below does.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vinci_ups_landline WHERE login = ?", 1);
      _statement.bindString(1, login);
      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      // false means no transaction is needed for this read.
      return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable<List<VinciUpsLandlineEntity>>() {
         @Override
         public List call() throws Exception {
            Cursor _cursor = DBUtil.query(LandlineDaoImpl.this.db, _statement, false, (CancellationSignal)null);

            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
               int _cursorIndexOfSiebelId = CursorUtil.getColumnIndexOrThrow(_cursor, "siebel_id");
               int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
               int _cursorIndexOfNdi = CursorUtil.getColumnIndexOrThrow(_cursor, "ndi");
               // Presized to the row count so the list need not grow. No matching rows give an
               // empty list, never null.
               List _result = new ArrayList(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  Long _tmpId;
                  // A NULL id column stays null instead of being read as 0 by getLong.
                  if (_cursor.isNull(_cursorIndexOfId)) {
                     _tmpId = null;
                  } else {
                     _tmpId = _cursor.getLong(_cursorIndexOfId);
                  }

                  // Column indexes were looked up once before the loop, so each row is read by
                  // index. A missing column would already have thrown in getColumnIndexOrThrow.
                  VinciUpsLandlineEntity _item = new VinciUpsLandlineEntity(_tmpId, _cursor.getString(_cursorIndexOfSiebelId), _cursor.getString(_cursorIndexOfLogin), _cursor.getString(_cursorIndexOfNdi));
                  _result.add(_item);
               }

               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, continuation);
   }

   // Runs the interface's default implementation inside a database transaction.
   @Override
   public Object replaceByLogin(String login, List entities, Continuation continuation) {
      // withTransaction suspends and hands its own continuation to the lambda, so every DAO call
      // made by the default body shares one transaction. It commits when that body returns and
      // rolls back if it throws.
      return RoomDatabaseKt.withTransaction(db, transactionContinuation -> runReplaceByLogin(this, login, entities, (Continuation) transactionContinuation), continuation);
   }

   /**
    * Calls replaceByLoginDefault on dao with the continuation it receives from the transaction.
    */
   public static Object runReplaceByLogin(LandlineDaoImpl dao, String login, List entities, Continuation continuation) {
      return dao.replaceByLoginDefault(login, entities, continuation);
   }

   private Object replaceByLoginDefault(String login, List entities, Continuation continuation) {
      // DefaultImpls holds the interface's default body; passing this makes its calls run against
      // this DAO.
      return LandlineDao.DefaultImpls.replaceByLogin(this, login, entities, continuation);
   }

   /**
    * Returns the shared immutable empty list from Collections, so adding to it throws
    * UnsupportedOperationException.
    */
   public static List emptyConverterList() {
      return Collections.emptyList();
   }
}
