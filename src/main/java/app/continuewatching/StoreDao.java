/*
 * Persists Store records in the store table through Room. Images and theme are kept as text
 * produced by two converters, and the adult flag is kept as the integer 1 or 0. The insert and
 * update adapters write those encodings, and getAll, getById and getByIds decode them back column
 * by column in the same way. insertAll, also reached by executeBatch, upserts in one transaction.
 * deleteAll clears the table and yields the number of rows removed. Every operation goes through
 * CoroutinesRoom.execute, writes in transaction mode and reads without it, so each method returns
 * its result or a coroutine suspension marker.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.Store;
import entity.StoreTheme;

import kotlin.Unit;

import com.dalrera.android.tv.gen8.database.converter.ItemConverter;
import com.dalrera.android.tv.gen8.database.converter.ListConverter;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class StoreDao implements StoreQueries {
   private final RoomDatabase database;
   private final EntityInsertionAdapter insertAdapter;
   private final EntityDeletionOrUpdateAdapter deleteAdapter;
   private final EntityDeletionOrUpdateAdapter updateAdapter;
   private final SharedSQLiteStatement deleteAllStatement;
   /**
    * Encodes the images list to text and back; this same instance serves every write adapter and
    * every reader.
    */
   private final ListConverter storeImagesConverter = new ListConverter();
   /**
    * Encodes the theme. Its serialize output may be null, and the adapters then store SQL NULL; on
    * read, a NULL column is passed to deserialize as null.
    */
   private final ItemConverter themeConverter = new ItemConverter();

   public StoreDao(RoomDatabase database) {
      this.database = database;
      this.insertAdapter = new EntityInsertionAdapter<Store>(database) {
         protected String createQuery() {
            // OR REPLACE makes inserting a store whose row conflicts with an existing one
            // overwrite all seven columns instead of failing.
            return "INSERT OR REPLACE INTO `store` (`id`,`name`,`slugified_name`,`type`,`images`,`theme`,`is_adult`) VALUES (?,?,?,?,?,?,?)";
         }

         // Binds the seven 1-based placeholders in column order, matching the column list in the
         // query above.
         protected void bind(SupportSQLiteStatement stmt, Store entity) {
            stmt.bindString(1, entity.getId());
            stmt.bindString(2, entity.getName());
            stmt.bindString(3, entity.getSlugifiedName());
            stmt.bindString(4, entity.getType());
            stmt.bindString(5, StoreDao.this.storeImagesConverter.serialize(entity.getImages()));
            String _tmp = StoreDao.this.themeConverter.serialize(entity.getTheme());
            // A null theme is bound explicitly as SQL NULL rather than through bindString, so a
            // store without a theme is stored as NULL.
            if (_tmp == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, _tmp);
            }

            // Booleans are stored as integers: true becomes 1 and false becomes 0.
            long _tmp_1 = (long)(entity.isAdult() ? 1 : 0);
            stmt.bindLong(7, _tmp_1);
         }
      };
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Store>(database) {
         protected String createQuery() {
            // Deletes by id alone, so only the entity's id is bound.
            return "DELETE FROM `store` WHERE `id` = ?";
         }

         protected void bind(SupportSQLiteStatement stmt, Store entity) {
            stmt.bindString(1, entity.getId());
         }
      };
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<Store>(database) {
         protected String createQuery() {
            // Rewrites all seven columns of the row matched by id, and OR ABORT stops the
            // statement on a constraint violation.
            return "UPDATE OR ABORT `store` SET `id` = ?,`name` = ?,`slugified_name` = ?,`type` = ?,`images` = ?,`theme` = ?,`is_adult` = ? WHERE `id` = ?";
         }

         protected void bind(SupportSQLiteStatement stmt, Store entity) {
            stmt.bindString(1, entity.getId());
            stmt.bindString(2, entity.getName());
            stmt.bindString(3, entity.getSlugifiedName());
            stmt.bindString(4, entity.getType());
            stmt.bindString(5, StoreDao.this.storeImagesConverter.serialize(entity.getImages()));
            String _tmp = StoreDao.this.themeConverter.serialize(entity.getTheme());
            if (_tmp == null) {
               stmt.bindNull(6);
            } else {
               stmt.bindString(6, _tmp);
            }

            long _tmp_1 = (long)(entity.isAdult() ? 1 : 0);
            stmt.bindLong(7, _tmp_1);
            // Placeholder 8 repeats the id to select the row; since placeholder 1 writes the same
            // value, the update never changes a store's id.
            stmt.bindString(8, entity.getId());
         }
      };
      // A compiled statement reused across calls; each acquire must be paired with a release.
      this.deleteAllStatement = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "DELETE FROM store";
         }
      };
   }

   // This DAO needs no type converters supplied by the database.
   public static List getRequiredConverters() {
      return Collections.emptyList();
   }

   /**
    * Upserts all stores in one transaction. If any insert throws, setTransactionSuccessful is
    * skipped and endTransaction rolls back the whole batch. The result is Unit.
    */
   public Object insertAll(final Store[] stores, Continuation continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable() {
            public Unit call() {
               Unit result = Unit.INSTANCE;
               StoreDao.this.database.beginTransaction();

               try {
                  StoreDao.this.insertAdapter.insert(stores);
                  StoreDao.this.database.setTransactionSuccessful();
               } finally {
                  StoreDao.this.database.endTransaction();
               }

               return result;
            }
         }, continuation);
   }

   /**
    * The array must really be a Store[] at runtime or the cast throws ClassCastException; after
    * the cast it behaves exactly like insertAll.
    */
   public Object executeBatch(Object[] objArray, Continuation continuation) {
      return this.insertAll((Store[])objArray, continuation);
   }

   /**
    * Clears the store table in one transaction and yields the count from executeUpdateDelete, for
    * example 3 when three stores were present and 0 for an empty table.
    */
   public Object deleteAll(Continuation continuation) {
      return CoroutinesRoom.execute(this.database, true, new Callable() {
            public Integer call() {
               // The outer finally returns the shared statement for reuse even if the delete or
               // the transaction throws.
               SupportSQLiteStatement _stmt = StoreDao.this.deleteAllStatement.acquire();

               Integer result;
               try {
                  StoreDao.this.database.beginTransaction();
                  try {
                     // The affected-row count is captured inside the transaction, so it is
                     // returned only when the transaction was marked successful.
                     result = _stmt.executeUpdateDelete();
                     StoreDao.this.database.setTransactionSuccessful();
                  } finally {
                     StoreDao.this.database.endTransaction();
                  }
               } finally {
                  StoreDao.this.deleteAllStatement.release(_stmt);
               }
               return result;
            }
         }, continuation);
   }

   /**
    * Reads all stores with no WHERE clause and no bound arguments, hence 0 slots in acquire. An
    * empty table yields an empty list, never null.
    */
   public Object getAll(Continuation continuation) {
      String _sql = "SELECT * FROM store";
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
      CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable() {
            public List call() {
               // The false argument means the cursor is not copied before it is read.
               Cursor _cursor = DBUtil.query(StoreDao.this.database, _statement, false, null);

               List result;
               try {
                  // Columns are resolved by name once per query, before any row is read, and a
                  // missing column throws immediately.
                  int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                  int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                  int _cursorIndexOfSlugifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "slugified_name");
                  int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                  int _cursorIndexOfStoreImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                  int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
                  int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                  // The list is presized to the cursor's row count.
                  result = new ArrayList(_cursor.getCount());

                  while (_cursor.moveToNext()) {
                     String _tmpId = _cursor.getString(_cursorIndexOfId);
                     String _tmpName = _cursor.getString(_cursorIndexOfName);
                     String _tmpSlugifiedName = _cursor.getString(_cursorIndexOfSlugifiedName);
                     String _tmpType = _cursor.getString(_cursorIndexOfType);
                     String _tmpStoreImages = _cursor.getString(_cursorIndexOfStoreImages);
                     List images = StoreDao.this.storeImagesConverter.deserialize(_tmpStoreImages);
                     String _tmpTheme;
                     // The theme column is nullable, so NULL is checked before getString is
                     // called.
                     if (_cursor.isNull(_cursorIndexOfTheme)) {
                        _tmpTheme = null;
                     } else {
                        _tmpTheme = _cursor.getString(_cursorIndexOfTheme);
                     }

                     StoreTheme theme = StoreDao.this.themeConverter.deserialize(_tmpTheme);
                     // Any nonzero integer reads as true, which matches the 1 written by the
                     // adapters.
                     boolean _tmpIsAdult = _cursor.getInt(_cursorIndexOfIsAdult) != 0;
                     Store _item = new Store(_tmpId, _tmpName, _tmpSlugifiedName, _tmpType, images, theme, _tmpIsAdult);
                     result.add(_item);
                  }
               } finally {
                  // Closing the cursor and releasing the pooled query in finally keeps the query
                  // reusable even when a converter throws partway through the rows.
                  _cursor.close();
                  _statement.release();
               }

               return result;
            }
         }, continuation);
   }

   /**
    * Looks up one store by exact id. It yields that store, or null when no row matches; only the
    * first row is read.
    */
   public Object getById(String id, Continuation continuation) {

         String _sql = "SELECT * FROM store WHERE id = ?";
         // One argument slot for the single id, bound on the calling thread before execution.
         final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
         _statement.bindString(1, id);
         CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
         return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable() {
               public Store call() {
                  Store result = null;
                  Cursor _cursor = DBUtil.query(StoreDao.this.database, _statement, false, null);
                  try {
                     int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                     int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                     int _cursorIndexOfSlugifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "slugified_name");
                     int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                     int _cursorIndexOfStoreImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                     int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
                     int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                     if (_cursor.moveToFirst()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        String _tmpSlugifiedName = _cursor.getString(_cursorIndexOfSlugifiedName);
                        String _tmpType = _cursor.getString(_cursorIndexOfType);
                        String _tmpStoreImages = _cursor.getString(_cursorIndexOfStoreImages);
                        List images = StoreDao.this.storeImagesConverter.deserialize(_tmpStoreImages);
                        // Same NULL guard as in getAll: a NULL theme column reaches the converter
                        // as null.
                        String _tmpTheme = !_cursor.isNull(_cursorIndexOfTheme) ? _cursor.getString(_cursorIndexOfTheme) : null;
                        StoreTheme theme = StoreDao.this.themeConverter.deserialize(_tmpTheme);
                        boolean _tmpIsAdult = _cursor.getInt(_cursorIndexOfIsAdult) != 0;
                        result = new Store(_tmpId, _tmpName, _tmpSlugifiedName, _tmpType, images, theme, _tmpIsAdult);
                     }
                  } finally {
                     _cursor.close();
                     _statement.release();
                  }
                  return result;
               }
            }, continuation);
   }

   /**
    * Builds an IN clause with one placeholder per id, so the SQL text depends on the list size.
    * For three ids the query becomes SELECT * FROM store WHERE id IN (?,?,?), and the ids are
    * bound in list order to slots 1, 2 and 3.
    */
   public Object getByIds(List ids, Continuation continuation) {
         StringBuilder _stringBuilder = StringUtil.newStringBuilder();
         _stringBuilder.append("SELECT * FROM store WHERE id IN (");
         int _inputSize = ids.size();
         StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
         _stringBuilder.append(")");
         String _sql = _stringBuilder.toString();
         // The pooled query is acquired with exactly as many argument slots as placeholders were
         // appended.
         final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
         int _argIndex = 1;

         // The raw list is read as String elements; an element of another type throws
         // ClassCastException here, before any query runs.
         for (String _item : (List<String>) ids) {
            _statement.bindString(_argIndex, _item);
            _argIndex++;
         }

         CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
         return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable() {
               public List call() {
                  // Rows come back in database order rather than the order of the ids. Ids with no
                  // row are simply absent, and an id repeated in the input still matches its row
                  // only once.
                  Cursor _cursor = DBUtil.query(StoreDao.this.database, _statement, false, null);

                  List result;
                  try {
                     int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                     int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                     int _cursorIndexOfSlugifiedName = CursorUtil.getColumnIndexOrThrow(_cursor, "slugified_name");
                     int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                     int _cursorIndexOfStoreImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                     int _cursorIndexOfTheme = CursorUtil.getColumnIndexOrThrow(_cursor, "theme");
                     int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                     // The list is presized to the number of matched rows.
                     result = new ArrayList(_cursor.getCount());

                     while (_cursor.moveToNext()) {
                        String _tmpId = _cursor.getString(_cursorIndexOfId);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        String _tmpSlugifiedName = _cursor.getString(_cursorIndexOfSlugifiedName);
                        String _tmpType = _cursor.getString(_cursorIndexOfType);
                        String _tmpStoreImages = _cursor.getString(_cursorIndexOfStoreImages);
                        List images = StoreDao.this.storeImagesConverter.deserialize(_tmpStoreImages);
                        String _tmpTheme;
                        if (_cursor.isNull(_cursorIndexOfTheme)) {
                           _tmpTheme = null;
                        } else {
                           _tmpTheme = _cursor.getString(_cursorIndexOfTheme);
                        }

                        StoreTheme theme = StoreDao.this.themeConverter.deserialize(_tmpTheme);
                        boolean _tmpIsAdult = _cursor.getInt(_cursorIndexOfIsAdult) != 0;
                        Store _item = new Store(_tmpId, _tmpName, _tmpSlugifiedName, _tmpType, images, theme, _tmpIsAdult);
                        result.add(_item);
                     }
                  } finally {
                     _cursor.close();
                     _statement.release();
                  }
                  return result;
               }
            }, continuation);
   }
}
