/*
 * Persists splash settings and splash pictures in two Room tables and exposes each operation as a
 * Kotlin suspend function that completes through a Continuation. Every write goes through
 * CoroutinesRoom.execute marked as transactional and also opens its own transaction, committing
 * only if the statement finishes without throwing. The two reads pass a cancellation signal, read
 * at most one row, and close the cursor and release the pooled query in a finally block. The four
 * list fields of a settings row are flattened to strings by Converter on insert and parsed back by
 * it in getSettings.
 */
package app.database;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

import com.dalrera.android.services.core.sfr.database.Converter;
import com.dalrera.android.services.core.sfr.ws.model.SplashPictureWsModel;
import com.dalrera.android.services.core.sfr.ws.model.SplashSettingsWsModel;

import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds its two insert adapters and three shared statements once in the constructor; later calls
 * reuse them, acquiring and releasing each shared statement per call.
 */
public final class SplashDao2 implements SplashDao {

    private final RoomDatabase database;

    /**
     * Writes a full settings row with INSERT OR REPLACE, so a row that conflicts on a unique key
     * is replaced instead of causing a constraint error.
     */
    private final EntityInsertionAdapter<SplashSettingsWsModel> settingsInsertAdapter;

    private final EntityInsertionAdapter<SplashPictureWsModel> pictureInsertAdapter;

    /**
     * Deletes every settings row; executed only by deleteAllSettings.
     */
    private final SharedSQLiteStatement deleteSettingsStatement;

    /**
     * Adds one to splash_run in every settings row; executed only by deletePictures.
     */
    private final SharedSQLiteStatement incrementRunStatement;

    /**
     * Deletes picture rows older than one bound version; executed only by deleteSettingsById.
     */
    private final SharedSQLiteStatement deletePicturesStatement;

    public SplashDao2(final RoomDatabase roomDatabase) {
        database = roomDatabase;

        settingsInsertAdapter = new EntityInsertionAdapter<SplashSettingsWsModel>(roomDatabase) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                                final SplashSettingsWsModel entity) {
                // Positions 1 to 6 follow the column list in createQuery; reordering either one
                // alone puts values into the wrong columns.
                statement.bindLong(1, entity.getSplashVersion());
                // Each list is serialized to one string, so language, size, orientation and images
                // are stored as text and are turned back into lists by
                // Converter.getStringListFrom.
                final String _tmp = Converter.toSerializedStringList(entity.getLanguage());
                statement.bindString(2, _tmp);
                final String _tmp_1 = Converter.toSerializedStringList(entity.getSize());
                statement.bindString(3, _tmp_1);
                final String _tmp_2 = Converter.toSerializedStringList(entity.getOrientation());
                statement.bindString(4, _tmp_2);
                final String _tmp_3 = Converter.toSerializedStringList(entity.getImages());
                statement.bindString(5, _tmp_3);
                // The stored splash_run is later raised in place by incrementRunStatement rather
                // than rewritten through this adapter.
                statement.bindLong(6, entity.getSplashRun());
            }

            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_splash_settings` (`splash_version`,`language`,`size`,`orientation`,`images`,`splash_run`) VALUES (?,?,?,?,?,?)";
            }
        };
        pictureInsertAdapter = new EntityInsertionAdapter<SplashPictureWsModel>(roomDatabase) {
            @Override
            protected void bind(final SupportSQLiteStatement statement,
                                final SplashPictureWsModel entity) {
                statement.bindLong(1, entity.version);
                statement.bindLong(2, entity.index);
                statement.bindString(3, entity.language);
                statement.bindString(4, entity.orientation);
                // Only the image is null-checked: a missing image is stored as SQL NULL, and
                // updateSettingsDetails leaves such rows out of its count through its image NOT
                // NULL filter.
                if (entity.image == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindBlob(5, entity.image);
                }
            }

            @Override
            protected String createQuery() {
                // OR REPLACE makes re-inserting a picture that conflicts on a unique key overwrite
                // the old row.
                return "INSERT OR REPLACE INTO `dalrera_core_sfr_splash_pictures` (`version`,`image_index`,`language`,`orientation`,`image`) VALUES (?,?,?,?,?)";
            }
        };
        deleteSettingsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM dalrera_core_sfr_splash_settings";
                return _query;
            }
        };
        incrementRunStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE dalrera_core_sfr_splash_settings SET splash_run=splash_run+1";
                return _query;
            }
        };
        deletePicturesStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM dalrera_core_sfr_splash_pictures WHERE version < ?";
                return _query;
            }
        };
    }

    @Override
    public Object insertSettings(final SplashSettingsWsModel settings,
                                 final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // If the insert throws, setTransactionSuccessful is skipped and endTransaction in
                // the finally block rolls the insert back before the exception reaches the caller.
                database.beginTransaction();
                try {
                    settingsInsertAdapter.insert(settings);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object updateSettingsDetails(final int imageIndex, final int version,
                                        final String language, final String orientation,
                                        final Continuation<? super Integer> $completion) {
        // Counts pictures that have an image and match all four values; count() without GROUP BY
        // yields exactly one row, so LIMIT 1 does not cap the number, and no match gives 0.
        final String _sql = "SELECT count(image_index) FROM dalrera_core_sfr_splash_pictures WHERE image_index=? AND version=? AND language=? AND orientation=? AND image NOT NULL LIMIT 1";
        // Taken from Room's shared query pool with four placeholders; it must be released once,
        // which the finally block in call does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, imageIndex);
        _argIndex = 2;
        _statement.bindLong(_argIndex, version);
        _argIndex = 3;
        // A null language binds SQL NULL, and language=NULL is never true in SQLite, so the count
        // is then 0; orientation behaves the same way.
        if (language == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, language);
        }
        _argIndex = 4;
        if (orientation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, orientation);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false marks this as a plain read outside a transaction; the cancellation signal lets a
        // cancelled coroutine stop the running query.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final Integer _result;
                    // The else branch returns 0 if the cursor holds no row instead of reading from
                    // an empty cursor.
                    if (_cursor.moveToFirst()) {
                        final int _tmp;
                        _tmp = _cursor.getInt(0);
                        _result = _tmp;
                    } else {
                        _result = 0;
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the query goes back to the pool.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteSettingsById(final int version, final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The bound version is the cutoff for the picture delete: with version 3, pictures
                // of versions 1 and 2 are removed and those of 3 and above stay; the settings
                // table is left unchanged.
                final SupportSQLiteStatement _stmt = deletePicturesStatement.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, version);
                try {
                    database.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    // Released in the outer finally so the shared statement is returned even when
                    // the transaction throws.
                    deletePicturesStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteAllSettings(final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Only the settings table is emptied; picture rows stay.
                final SupportSQLiteStatement _stmt = deleteSettingsStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteSettingsStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object getSettings(final Continuation<? super SplashSettingsWsModel> $completion) {
        // Descending order with LIMIT 1 selects the row with the highest splash_version; an empty
        // table yields no row and the method returns null.
        final String _sql = "SELECT * FROM dalrera_core_sfr_splash_settings ORDER BY splash_version DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<SplashSettingsWsModel>() {
            @Override
            public SplashSettingsWsModel call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are resolved by name before any row is read, so a missing column
                    // throws even when the table is empty.
                    final int _cursorIndexOfSplashVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "splash_version");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
                    final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                    final int _cursorIndexOfSplashRun = CursorUtil.getColumnIndexOrThrow(_cursor, "splash_run");
                    final SplashSettingsWsModel _result;
                    if (_cursor.moveToFirst()) {
                        _result = new SplashSettingsWsModel();
                        final int _tmpSplashVersion;
                        _tmpSplashVersion = _cursor.getInt(_cursorIndexOfSplashVersion);
                        _result.setSplashVersion(_tmpSplashVersion);
                        final List<String> _tmpLanguage;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfLanguage);
                        // Each text column is parsed back into a list with the same Converter that
                        // wrote it in settingsInsertAdapter.
                        _tmpLanguage = Converter.getStringListFrom(_tmp);
                        _result.setLanguage(_tmpLanguage);
                        final List<String> _tmpSize;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfSize);
                        _tmpSize = Converter.getStringListFrom(_tmp_1);
                        _result.setSize(_tmpSize);
                        final List<String> _tmpOrientation;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfOrientation);
                        _tmpOrientation = Converter.getStringListFrom(_tmp_2);
                        _result.setOrientation(_tmpOrientation);
                        final List<String> _tmpImages;
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfImages);
                        _tmpImages = Converter.getStringListFrom(_tmp_3);
                        _result.setImages(_tmpImages);
                        final int _tmpSplashRun;
                        _tmpSplashRun = _cursor.getInt(_cursorIndexOfSplashRun);
                        _result.setSplashRun(_tmpSplashRun);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object insertPicture(final SplashPictureWsModel picture,
                                final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // Same transaction pattern as insertSettings: a failed insert is rolled back
                    // by endTransaction.
                    pictureInsertAdapter.insert(picture);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object deletePictures(final Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Runs the increment statement: with splash_run at 2, every settings row ends at
                // 3, and no picture row is removed.
                final SupportSQLiteStatement _stmt = incrementRunStatement.acquire();
                try {
                    database.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    incrementRunStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * The empty list reports that no type converters must be registered for this DAO; Converter is
     * called directly through its static methods.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }
}
