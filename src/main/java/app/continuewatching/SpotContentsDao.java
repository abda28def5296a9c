/*
 * Caches spot-contents entries in the spot_contents table through Room. Each entry's response
 * model is stored as text by one converter instance, which the write adapters and the read path
 * share. insertAll, also reached by executeBatch, writes entries. getById removes rows whose
 * expiration_date is below a given value, and getAll empties the table. updateValue reads one
 * entry by id whose expiration_date lies after a given value. Every operation runs through
 * CoroutinesRoom.execute, so each method returns either its result or a coroutine suspension
 * marker and later resumes the passed continuation.
 */
package app.continuewatching;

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
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.SpotCacheEntry;

import kotlin.Unit;

import com.dalrera.android.tv.gen8.database.converter.SpotContentsConverter;
import com.dalrera.android.tv.gen8.ws.animation.model.SpotContentsResponseWsModel;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class SpotContentsDao implements ItemDao {
   private final RoomDatabase database;
   private final EntityInsertionAdapter insertAdapter;
   private final EntityDeletionOrUpdateAdapter deleteAdapter;
   private final EntityDeletionOrUpdateAdapter updateAdapter;
   private final SharedSQLiteStatement deleteExpiredStatement;
   private final SharedSQLiteStatement deleteAllStatement;
   /**
    * Turns the response model into the spot_contents_ws text on insert and update, and back into a
    * model on read, so both directions depend on this one instance's format.
    */
   private final SpotContentsConverter spotContentsConverter = new SpotContentsConverter();

   public SpotContentsDao(RoomDatabase database) {
      this.database = database;
      // INSERT OR REPLACE makes a conflicting existing row get overwritten instead of raising an
      // error, so insertAll behaves as an upsert.
      this.insertAdapter = new EntityInsertionAdapter<SpotCacheEntry>(database) {
         protected String createQuery() {
            return "INSERT OR REPLACE INTO `spot_contents` (`id`,`spot_contents_ws`,`expiration_date`) VALUES (?,?,?)";
         }

         // Placeholders are 1-based and bound in column order: id, serialized contents, expiration
         // date.
         protected void bind(SupportSQLiteStatement stmt, SpotCacheEntry entity) {
            stmt.bindString(1, entity.getId());
            stmt.bindString(2, SpotContentsDao.this.spotContentsConverter.serialize(entity.getSpotContents()));
            stmt.bindLong(3, entity.getExpirationDate());
         }
      };
      // Deletes by id alone, so only the entity's id is bound.
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<SpotCacheEntry>(database) {
         protected String createQuery() {
            return "DELETE FROM `spot_contents` WHERE `id` = ?";
         }

         protected void bind(SupportSQLiteStatement stmt, SpotCacheEntry entity) {
            stmt.bindString(1, entity.getId());
         }
      };
      // OR ABORT stops the statement on a constraint violation. Placeholder 4 selects the row by
      // id and placeholder 1 writes the same id back, so this adapter rewrites a row but never
      // changes its id.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<SpotCacheEntry>(database) {
         protected String createQuery() {
            return "UPDATE OR ABORT `spot_contents` SET `id` = ?,`spot_contents_ws` = ?,`expiration_date` = ? WHERE `id` = ?";
         }

         protected void bind(SupportSQLiteStatement stmt, SpotCacheEntry entity) {
            stmt.bindString(1, entity.getId());
            stmt.bindString(2, SpotContentsDao.this.spotContentsConverter.serialize(entity.getSpotContents()));
            stmt.bindLong(3, entity.getExpirationDate());
            stmt.bindString(4, entity.getId());
         }
      };
      // Shared statements are compiled once and reused; each acquire must be paired with a
      // release, as the methods below do in finally blocks.
      this.deleteExpiredStatement = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "DELETE FROM spot_contents WHERE expiration_date < ?";
         }
      };
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "DELETE FROM spot_contents";
         }
      };
   }

   // This DAO needs no type converters supplied by the database.
   public static List getRequiredConverters() {
      return Collections.emptyList();
   }

   /**
    * Inserts every entity inside one explicit transaction. If any insert throws,
    * setTransactionSuccessful is skipped and endTransaction rolls the whole batch back, so none of
    * the entries are committed. The result is Unit.
    */
   public Object insertAll(final SpotCacheEntry[] entities, Continuation continuation) {

      // The true argument runs the callable in Room's write transaction mode.
      return CoroutinesRoom.execute(this.database, true, new Callable() {
            public Unit call() {
               Unit result = Unit.INSTANCE;
               SpotContentsDao.this.database.beginTransaction();

               try {
                  SpotContentsDao.this.insertAdapter.insert(entities);
                  SpotContentsDao.this.database.setTransactionSuccessful();
               } finally {
                  SpotContentsDao.this.database.endTransaction();
               }

               return result;
            }
         }, continuation);
   }

   /**
    * The array must really be a SpotCacheEntry[] at runtime or the cast throws ClassCastException;
    * after the cast it behaves exactly like insertAll.
    */
   public Object executeBatch(Object[] objArray, Continuation continuation) {
      return this.insertAll((SpotCacheEntry[])objArray, continuation);
   }

   /**
    * Deletes every row whose expiration_date is strictly below the given value and yields Unit;
    * with 100, a row stored at 99 is removed while rows at 100 or 150 stay.
    */
   public Object getById(final long expirationDate, Continuation continuation) {

      return CoroutinesRoom.execute(this.database, true, new Callable() {
            public Unit call() {
               // The bound value is set before the transaction begins, and the outer finally
               // returns the statement for reuse even when the delete or the transaction throws.
               SupportSQLiteStatement _stmt = SpotContentsDao.this.deleteExpiredStatement.acquire();
               _stmt.bindLong(1, expirationDate);

               Unit result;
               try {
                  SpotContentsDao.this.database.beginTransaction();
                  try {
                     _stmt.executeUpdateDelete();
                     SpotContentsDao.this.database.setTransactionSuccessful();
                     result = Unit.INSTANCE;
                  } finally {
                     SpotContentsDao.this.database.endTransaction();
                  }
               } finally {
                  SpotContentsDao.this.deleteExpiredStatement.release(_stmt);
               }
               return result;
            }
         }, continuation);
   }

   /**
    * Removes every row of spot_contents in one transaction and yields Unit, not a row count.
    */
   public Object getAll(Continuation continuation) {

      return CoroutinesRoom.execute(this.database, true, new Callable() {
            public Unit call() {
               SupportSQLiteStatement _stmt = SpotContentsDao.this.deleteAllStatement.acquire();

               Unit result;
               try {
                  SpotContentsDao.this.database.beginTransaction();
                  try {
                     _stmt.executeUpdateDelete();
                     SpotContentsDao.this.database.setTransactionSuccessful();
                     result = Unit.INSTANCE;
                  } finally {
                     SpotContentsDao.this.database.endTransaction();
                  }
               } finally {
                  SpotContentsDao.this.deleteAllStatement.release(_stmt);
               }
               return result;
            }
         }, continuation);
   }

   /**
    * Yields the row with the given id whose expiration_date is strictly greater than the given
    * value, or null if there is none; with 100, a row at 150 is returned and a row at 100 is not.
    */
   public Object updateValue(String id, long expirationDate, Continuation continuation) {
      String _sql = "SELECT * FROM spot_contents WHERE id = ? AND expiration_date > ?";
      // Arguments are bound here on the calling thread; the pooled query is released only after
      // call has read the cursor.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
      _statement.bindString(1, id);
      _statement.bindLong(2, expirationDate);
      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();

      // The false argument means this read runs without opening a transaction.
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable() {
            public SpotCacheEntry call() {
               SpotCacheEntry result = null;
               Cursor _cursor = DBUtil.query(SpotContentsDao.this.database, _statement, false, null);
               try {
                  // Columns are looked up by name, so a missing column throws instead of silently
                  // reading the wrong index.
                  int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                  int _cursorIndexOfSpotContentsWs = CursorUtil.getColumnIndexOrThrow(_cursor, "spot_contents_ws");
                  int _cursorIndexOfExpirationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expiration_date");
                  // Only the first row is read; an empty cursor leaves the result null.
                  if (_cursor.moveToFirst()) {
                     String _tmpId = _cursor.getString(_cursorIndexOfId);
                     String _tmpSpotContentsWs = _cursor.getString(_cursorIndexOfSpotContentsWs);
                     SpotContentsResponseWsModel spotContents = SpotContentsDao.this.spotContentsConverter.deserialize(_tmpSpotContentsWs);
                     long _tmpExpirationDate = _cursor.getLong(_cursorIndexOfExpirationDate);
                     result = new SpotCacheEntry(_tmpId, spotContents, _tmpExpirationDate);
                  }
               } finally {
                  // Closing and releasing in finally keeps the pooled query reusable even when
                  // deserialization throws.
                  _cursor.close();
                  _statement.release();
               }
               return result;
            }
         }, continuation);
   }

}
