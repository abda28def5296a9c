/*
 * Stores and reads rows of the continue_watching SQLite table through Room, turning each row into
 * a ContentSource of nine columns. Writes (insert, deleteAll) run as suspend calls inside a
 * database transaction. One-shot reads (the get methods) run as cancellable suspend queries. The
 * observe methods return LiveData that Room's invalidation tracker re-queries whenever the table
 * changes. All methods share the RoomDatabase given to the constructor, plus an insert adapter and
 * a delete statement built there once, and every lookup uses LIMIT 1, so it yields one
 * ContentSource or null.
 */
package app.continuewatching;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import entity.ContentSource;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each method that takes a Continuation is the Java view of a Kotlin suspend function. It returns
 * Object because the value is either the finished result or Kotlin's suspension marker while the
 * coroutine waits for CoroutinesRoom to finish the work.
 */
public final class ContinueWatchingDaoImpl implements DataRepository {
    /**
     * The single database every statement, query and transaction in this class runs against; the
     * LiveData queries also register with its invalidation tracker.
     */
    private final RoomDatabase database;
    /**
     * Holds the compiled INSERT statement, which is reused across calls to insert instead of being
     * rebuilt each time.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Holds the compiled DELETE statement; deleteAll borrows it with acquire and must hand it back
     * with release.
     */
    private final SharedSQLiteStatement deleteStatement;


    /**
     * Nothing is queried here: the adapter and the delete statement only record their SQL and the
     * database, so the table must exist by the time a method is called.
     */
    public ContinueWatchingDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter(roomDatabase) {
            // Binds one ContentSource into the nine placeholders of createQuery, by position, so
            // the order here must match the column list there. Nullable text columns get an
            // explicit NULL when the getter returns null, while productId, duration and
            // watchingOffset are bound directly.
            protected void bindEntity(SupportSQLiteStatement supportSQLiteStatement, ContentSource contentSource) {
                // The cwId value passes through nullif in the SQL, so 0 here does not reach the
                // table as 0.
                supportSQLiteStatement.bindLong(1, contentSource.getCwId());
                supportSQLiteStatement.bindString(2, contentSource.getProductId());
                if (contentSource.getPlurimediaId() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, contentSource.getPlurimediaId());
                }
                supportSQLiteStatement.bindLong(4, contentSource.getDuration());
                supportSQLiteStatement.bindLong(5, contentSource.getWatchingOffset());
                if (contentSource.getLanguage() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, contentSource.getLanguage());
                }
                if (contentSource.getSubtitlesLanguage() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, contentSource.getSubtitlesLanguage());
                }
                if (contentSource.getSeriesId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, contentSource.getSeriesId());
                }
                if (contentSource.getSeasonId() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindString(9, contentSource.getSeasonId());
                }
            }

            @Override
            protected String createQuery() {
                // nullif(?, 0) turns a cwId of 0 into NULL and leaves any other value as it is;
                // for example, cwId 0 is stored as NULL and cwId 7 as 7. OR REPLACE makes a row
                // that clashes with an existing one on a unique constraint replace it instead of
                // failing the insert.
                return "INSERT OR REPLACE INTO `continue_watching` (`cwId`,`productId`,`plurimediaId`,`duration`,`watchingOffset`,`language`,`subtitlesLanguage`,`seriesId`,`seasonId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
                bindEntity(supportSQLiteStatement, (ContentSource) entity);
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                // With no WHERE clause this empties the whole table. Observers of
                // continue_watching are then notified through the invalidation tracker.
                return "DELETE FROM continue_watching";
            }
        };
    }

    /**
     * An empty list: every column maps to a long or a String, so no type converters are needed to
     * read or write a ContentSource.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object deleteAll(Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Unit call() {
                // Borrows the shared compiled statement. The outer finally releases it even if the
                // transaction throws, so a later deleteAll can borrow it again.
                SupportSQLiteStatement acquire = deleteStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        acquire.executeUpdateDelete();
                        // Marking success before endTransaction is what commits the delete. If
                        // executeUpdateDelete throws, this line is skipped and endTransaction
                        // rolls the delete back.
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteStatement.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public LiveData observeByProductOrPlurimediaId(String productId, String plurimediaId) {
        // The query object is created once per LiveData and reused every time the callable
        // re-runs, so it is not released after each run.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM continue_watching WHERE productId = ? OR plurimediaId = ? LIMIT 1", 2);
        acquire.bindString(1, productId);
        acquire.bindString(2, plurimediaId);
        // Room re-runs the callable whenever continue_watching changes while the LiveData is
        // active. The false flag means the query runs outside a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"continue_watching"}, false, new Callable() {
            @Override
            public ContentSource call() {
                ContentSource contentSource = null;
                Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    // Columns are looked up by name, so the mapping does not depend on the column
                    // order of SELECT *. A missing column throws here instead of reading the wrong
                    // value.
                    int cwIdIndex = CursorUtil.getColumnIndexOrThrow(query, "cwId");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(query, "productId");
                    int plurimediaIdIndex = CursorUtil.getColumnIndexOrThrow(query, "plurimediaId");
                    int durationIndex = CursorUtil.getColumnIndexOrThrow(query, "duration");
                    int watchingOffsetIndex = CursorUtil.getColumnIndexOrThrow(query, "watchingOffset");
                    int languageIndex = CursorUtil.getColumnIndexOrThrow(query, "language");
                    int subtitlesLanguageIndex = CursorUtil.getColumnIndexOrThrow(query, "subtitlesLanguage");
                    int seriesIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seriesId");
                    int seasonIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seasonId");
                    // When no row matches, moveToFirst returns false and the LiveData emits null.
                    if (query.moveToFirst()) {
                        long cwId = query.getLong(cwIdIndex);
                        String rowProductId = query.getString(productIdIndex);
                        // Only the nullable columns are checked with isNull. productId, cwId,
                        // duration and watchingOffset are read directly.
                        String rowPlurimediaId = query.isNull(plurimediaIdIndex) ? null : query.getString(plurimediaIdIndex);
                        long duration = query.getLong(durationIndex);
                        long watchingOffset = query.getLong(watchingOffsetIndex);
                        String language = query.isNull(languageIndex) ? null : query.getString(languageIndex);
                        String subtitlesLanguage = query.isNull(subtitlesLanguageIndex) ? null : query.getString(subtitlesLanguageIndex);
                        String seriesId = query.isNull(seriesIdIndex) ? null : query.getString(seriesIdIndex);
                        String seasonId = query.isNull(seasonIdIndex) ? null : query.getString(seasonIdIndex);
                        contentSource = new ContentSource(cwId, rowProductId, rowPlurimediaId, duration, watchingOffset, language, subtitlesLanguage, seriesId, seasonId);
                    }
                    // The cursor is closed on the success path here and on the failure path in the
                    // catch, which rethrows the original error unchanged. The query object is left
                    // alone for the next run.
                    query.close();
                    return contentSource;
                } catch (Throwable throwable) {
                    query.close();
                    throw throwable;
                }
            }

            @Override
            protected void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public Object getByProductId(final String productId, Continuation continuation) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM continue_watching WHERE productId = ? LIMIT 1", 1);
        acquire.bindString(1, productId);
        // Coroutine cancellation is passed to the running query through this signal, so a
        // cancelled caller can stop a long query.
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable() {
            @Override
            public ContentSource call() {
                ContentSource contentSource = null;
                Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    int cwIdIndex = CursorUtil.getColumnIndexOrThrow(query, "cwId");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(query, "productId");
                    int plurimediaIdIndex = CursorUtil.getColumnIndexOrThrow(query, "plurimediaId");
                    int durationIndex = CursorUtil.getColumnIndexOrThrow(query, "duration");
                    int watchingOffsetIndex = CursorUtil.getColumnIndexOrThrow(query, "watchingOffset");
                    int languageIndex = CursorUtil.getColumnIndexOrThrow(query, "language");
                    int subtitlesLanguageIndex = CursorUtil.getColumnIndexOrThrow(query, "subtitlesLanguage");
                    int seriesIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seriesId");
                    int seasonIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seasonId");
                    if (query.moveToFirst()) {
                        long cwId = query.getLong(cwIdIndex);
                        String rowProductId = query.getString(productIdIndex);
                        String rowPlurimediaId = query.isNull(plurimediaIdIndex) ? null : query.getString(plurimediaIdIndex);
                        long duration = query.getLong(durationIndex);
                        long watchingOffset = query.getLong(watchingOffsetIndex);
                        String language = query.isNull(languageIndex) ? null : query.getString(languageIndex);
                        String subtitlesLanguage = query.isNull(subtitlesLanguageIndex) ? null : query.getString(subtitlesLanguageIndex);
                        String seriesId = query.isNull(seriesIdIndex) ? null : query.getString(seriesIdIndex);
                        String seasonId = query.isNull(seasonIdIndex) ? null : query.getString(seasonIdIndex);
                        contentSource = new ContentSource(cwId, rowProductId, rowPlurimediaId, duration, watchingOffset, language, subtitlesLanguage, seriesId, seasonId);
                    }
                    return contentSource;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final ContentSource item, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public Long call() {
                database.beginTransaction();
                try {
                    // The adapter binds the item through bindEntity and executes the INSERT OR
                    // REPLACE. Its row id is returned only after the transaction is marked
                    // successful.
                    Long rowId = insertionAdapter.insertAndReturnId(item);
                    database.setTransactionSuccessful();
                    return rowId;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getByPlurimediaId(final String plurimediaId, Continuation continuation) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM continue_watching WHERE plurimediaId = ? LIMIT 1", 1);
        acquire.bindString(1, plurimediaId);
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable() {
            @Override
            public ContentSource call() {
                ContentSource contentSource = null;
                Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    int cwIdIndex = CursorUtil.getColumnIndexOrThrow(query, "cwId");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(query, "productId");
                    int plurimediaIdIndex = CursorUtil.getColumnIndexOrThrow(query, "plurimediaId");
                    int durationIndex = CursorUtil.getColumnIndexOrThrow(query, "duration");
                    int watchingOffsetIndex = CursorUtil.getColumnIndexOrThrow(query, "watchingOffset");
                    int languageIndex = CursorUtil.getColumnIndexOrThrow(query, "language");
                    int subtitlesLanguageIndex = CursorUtil.getColumnIndexOrThrow(query, "subtitlesLanguage");
                    int seriesIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seriesId");
                    int seasonIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seasonId");
                    if (query.moveToFirst()) {
                        long cwId = query.getLong(cwIdIndex);
                        String rowProductId = query.getString(productIdIndex);
                        String rowPlurimediaId = query.isNull(plurimediaIdIndex) ? null : query.getString(plurimediaIdIndex);
                        long duration = query.getLong(durationIndex);
                        long watchingOffset = query.getLong(watchingOffsetIndex);
                        String language = query.isNull(languageIndex) ? null : query.getString(languageIndex);
                        String subtitlesLanguage = query.isNull(subtitlesLanguageIndex) ? null : query.getString(subtitlesLanguageIndex);
                        String seriesId = query.isNull(seriesIdIndex) ? null : query.getString(seriesIdIndex);
                        String seasonId = query.isNull(seasonIdIndex) ? null : query.getString(seasonIdIndex);
                        contentSource = new ContentSource(cwId, rowProductId, rowPlurimediaId, duration, watchingOffset, language, subtitlesLanguage, seriesId, seasonId);
                    }
                    return contentSource;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData observeByProductId(String productId) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM continue_watching WHERE productId = ? LIMIT 1", 1);
        acquire.bindString(1, productId);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"continue_watching"}, false, new Callable() {
            @Override
            public ContentSource call() {
                ContentSource contentSource = null;
                Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    int cwIdIndex = CursorUtil.getColumnIndexOrThrow(query, "cwId");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(query, "productId");
                    int plurimediaIdIndex = CursorUtil.getColumnIndexOrThrow(query, "plurimediaId");
                    int durationIndex = CursorUtil.getColumnIndexOrThrow(query, "duration");
                    int watchingOffsetIndex = CursorUtil.getColumnIndexOrThrow(query, "watchingOffset");
                    int languageIndex = CursorUtil.getColumnIndexOrThrow(query, "language");
                    int subtitlesLanguageIndex = CursorUtil.getColumnIndexOrThrow(query, "subtitlesLanguage");
                    int seriesIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seriesId");
                    int seasonIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seasonId");
                    if (query.moveToFirst()) {
                        long cwId = query.getLong(cwIdIndex);
                        String rowProductId = query.getString(productIdIndex);
                        String rowPlurimediaId = query.isNull(plurimediaIdIndex) ? null : query.getString(plurimediaIdIndex);
                        long duration = query.getLong(durationIndex);
                        long watchingOffset = query.getLong(watchingOffsetIndex);
                        String language = query.isNull(languageIndex) ? null : query.getString(languageIndex);
                        String subtitlesLanguage = query.isNull(subtitlesLanguageIndex) ? null : query.getString(subtitlesLanguageIndex);
                        String seriesId = query.isNull(seriesIdIndex) ? null : query.getString(seriesIdIndex);
                        String seasonId = query.isNull(seasonIdIndex) ? null : query.getString(seasonIdIndex);
                        contentSource = new ContentSource(cwId, rowProductId, rowPlurimediaId, duration, watchingOffset, language, subtitlesLanguage, seriesId, seasonId);
                    }
                    query.close();
                    return contentSource;
                } catch (Throwable throwable) {
                    query.close();
                    throw throwable;
                }
            }

            @Override
            protected void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public LiveData observeByPlurimediaId(final String plurimediaId) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM continue_watching WHERE plurimediaId = ? LIMIT 1", 1);
        acquire.bindString(1, plurimediaId);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"continue_watching"}, false, new Callable() {
            @Override
            public ContentSource call() {
                ContentSource contentSource = null;
                Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    int cwIdIndex = CursorUtil.getColumnIndexOrThrow(query, "cwId");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(query, "productId");
                    int plurimediaIdIndex = CursorUtil.getColumnIndexOrThrow(query, "plurimediaId");
                    int durationIndex = CursorUtil.getColumnIndexOrThrow(query, "duration");
                    int watchingOffsetIndex = CursorUtil.getColumnIndexOrThrow(query, "watchingOffset");
                    int languageIndex = CursorUtil.getColumnIndexOrThrow(query, "language");
                    int subtitlesLanguageIndex = CursorUtil.getColumnIndexOrThrow(query, "subtitlesLanguage");
                    int seriesIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seriesId");
                    int seasonIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seasonId");
                    if (query.moveToFirst()) {
                        long cwId = query.getLong(cwIdIndex);
                        String rowProductId = query.getString(productIdIndex);
                        String rowPlurimediaId = query.isNull(plurimediaIdIndex) ? null : query.getString(plurimediaIdIndex);
                        long duration = query.getLong(durationIndex);
                        long watchingOffset = query.getLong(watchingOffsetIndex);
                        String language = query.isNull(languageIndex) ? null : query.getString(languageIndex);
                        String subtitlesLanguage = query.isNull(subtitlesLanguageIndex) ? null : query.getString(subtitlesLanguageIndex);
                        String seriesId = query.isNull(seriesIdIndex) ? null : query.getString(seriesIdIndex);
                        String seasonId = query.isNull(seasonIdIndex) ? null : query.getString(seasonIdIndex);
                        contentSource = new ContentSource(cwId, rowProductId, rowPlurimediaId, duration, watchingOffset, language, subtitlesLanguage, seriesId, seasonId);
                    }
                    query.close();
                    return contentSource;
                } catch (Throwable throwable) {
                    query.close();
                    throw throwable;
                }
            }

            @Override
            protected void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public Object getByProductOrPlurimediaId(final String productId, String plurimediaId, Continuation continuation) {
        // There is no ORDER BY, so when different rows match each id, SQLite decides which one
        // LIMIT 1 keeps. For example, with one row having productId "p1" and another having
        // plurimediaId "m1", the call ("p1", "m1") may return either row.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM continue_watching WHERE productId = ? OR plurimediaId = ? LIMIT 1", 2);
        acquire.bindString(1, productId);
        acquire.bindString(2, plurimediaId);
        final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable() {
            @Override
            public ContentSource call() {
                ContentSource contentSource = null;
                Cursor query = DBUtil.query(database, acquire, false, null);
                try {
                    int cwIdIndex = CursorUtil.getColumnIndexOrThrow(query, "cwId");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(query, "productId");
                    int plurimediaIdIndex = CursorUtil.getColumnIndexOrThrow(query, "plurimediaId");
                    int durationIndex = CursorUtil.getColumnIndexOrThrow(query, "duration");
                    int watchingOffsetIndex = CursorUtil.getColumnIndexOrThrow(query, "watchingOffset");
                    int languageIndex = CursorUtil.getColumnIndexOrThrow(query, "language");
                    int subtitlesLanguageIndex = CursorUtil.getColumnIndexOrThrow(query, "subtitlesLanguage");
                    int seriesIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seriesId");
                    int seasonIdIndex = CursorUtil.getColumnIndexOrThrow(query, "seasonId");
                    if (query.moveToFirst()) {
                        long cwId = query.getLong(cwIdIndex);
                        String rowProductId = query.getString(productIdIndex);
                        String rowPlurimediaId = query.isNull(plurimediaIdIndex) ? null : query.getString(plurimediaIdIndex);
                        long duration = query.getLong(durationIndex);
                        long watchingOffset = query.getLong(watchingOffsetIndex);
                        String language = query.isNull(languageIndex) ? null : query.getString(languageIndex);
                        String subtitlesLanguage = query.isNull(subtitlesLanguageIndex) ? null : query.getString(subtitlesLanguageIndex);
                        String seriesId = query.isNull(seriesIdIndex) ? null : query.getString(seriesIdIndex);
                        String seasonId = query.isNull(seasonIdIndex) ? null : query.getString(seasonIdIndex);
                        contentSource = new ContentSource(cwId, rowProductId, rowPlurimediaId, duration, watchingOffset, language, subtitlesLanguage, seriesId, seasonId);
                    }
                    return contentSource;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }
}
