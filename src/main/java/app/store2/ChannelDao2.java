/*
 * Maps Channel2 objects to and from rows of the SQLite table channel through Room, with
 * suspend-style writes and reads plus a LiveData and a Flow that re-query whenever that table
 * changes. The constructor builds four statement holders once: insert-or-replace, delete by
 * service_id, full-row update by service_id, and delete-all. Each write method runs one of them
 * inside a transaction on Room's coroutine executor. Every reader decodes the same 28 columns the
 * same way: 13 integer flags through the boolean converter, three JSON text columns through list
 * converters, seven nullable text columns behind an isNull check, and the rest read directly.
 */
package app.store2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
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

import kotlin.Unit;

import com.dalrera.android.tv.live.database.converter.GsonObjectListConverter;
import com.dalrera.android.tv.live.database.converter.IntBooleanConverter;
import com.dalrera.android.tv.live.database.converter.LoggingGsonObjectListConverter;
import com.dalrera.android.tv.live.database.converter.StringListJsonConverter;

import kotlin.coroutines.Continuation;

import program.Channel2;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shares one database reference, three entity adapters, one delete-all statement and four
 * converter instances across all methods. The adapters and the shared statement extend Room's
 * shared-statement type, which reuses a compiled statement when it is free and compiles a fresh
 * one when another caller holds it. Every reader acquires its own RoomSQLiteQuery per call, so
 * readers never share binding state with each other or with the writers.
 */
public final class ChannelDao2 implements ChannelDao {

    /**
     * Every query, transaction and invalidation subscription in this class goes through this
     * database. The adapters below are built against it but compile their SQL only on first
     * acquire, so nothing touches the schema during construction.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole rows with INSERT OR REPLACE. Inserting a channel whose key already exists
     * replaces the stored row instead of failing, and insertChannels is the only method that
     * drives it.
     */
    private final EntityInsertionAdapter<Channel2> __insertionAdapterOfChannel;
    /**
     * Deletes one row per Channel2 by binding only its service_id. Every other field of the passed
     * object is ignored, so an out-of-date copy of a channel still removes the current row with
     * that key.
     */
    private final EntityDeletionOrUpdateAdapter<Channel2> __deletionAdapterOfChannel;
    /**
     * Rewrites all 28 columns of the row whose service_id matches the passed object. It uses
     * UPDATE OR ABORT, so a constraint violation fails the statement and throws instead of
     * silently replacing or skipping rows.
     */
    private final EntityDeletionOrUpdateAdapter<Channel2> __updateAdapterOfChannel;

    /**
     * Compiled once and borrowed by deleteAll through acquire and release. The pairing matters: a
     * statement that is acquired and never released stays marked as in use, and every later call
     * then compiles a new statement instead of reusing this one.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Converts the 13 flag columns to integers on write and back to booleans on read. The insert,
     * the update and all four readers use this one instance, so both directions agree on the
     * stored encoding.
     */
    private final IntBooleanConverter __booleanConverter = new IntBooleanConverter();

    /**
     * Serialises the streams list into the JSON text of column streams and parses it back on every
     * read. Writes and reads share this instance, so the stored format stays readable by the same
     * class that produced it.
     */
    private final LoggingGsonObjectListConverter __streamListConverter = new LoggingGsonObjectListConverter();

    /**
     * Converts the categories list of strings to and from the single text value stored in column
     * categories. The readers hand its output straight to the Channel2 constructor as a List of
     * String.
     */
    private final StringListJsonConverter __categoryListConverter = new StringListJsonConverter();

    /**
     * Converts the images list to and from the text stored in column images. It is a separate
     * instance and class from the stream converter, although both handle lists of objects stored
     * as one text value.
     */
    private final GsonObjectListConverter __imageListConverter = new GsonObjectListConverter();

    /**
     * Only wires up the adapters and the shared statement; no SQL runs here. Room compiles each
     * query string the first time an adapter or statement is acquired, so a mismatch between these
     * strings and the real schema surfaces on first use rather than at construction.
     */
    public ChannelDao2(RoomDatabase __db) {
        this.__db = __db;

        this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel2>(__db) {
            @Override
            protected String createQuery() {
                // The 28 column names here and the bind positions below must stay in the same
                // order, since position n fills the nth listed column: position 16 is streams, 19
                // is number and 28 is aff_on_startover. OR REPLACE resolves a uniqueness conflict
                // by deleting the old row and inserting the new one, so columns missing from a new
                // object cannot survive from the old row.
                return "INSERT OR REPLACE INTO `channel` (`service_id`,`id`,`epg_id`,`access`,`can_cast`,`uhd`,`npvr`,`npvr_id`,`is_adult`,`start_over`,`startover_id`,`timeshift`,`timeshift_id`,`session_controlled`,`stream_available`,`streams`,`title`,`description`,`number`,`categories`,`images`,`replay_catalog_id`,`is_fast`,`region_code`,`third_party_application_id`,`aff_on_npvr`,`aff_on_timeshift`,`aff_on_startover`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Channel2 value) {
                // service_id, id and epg_id are bound without a null check, so these getters must
                // return non-null values. Android's bindString rejects null with an
                // IllegalArgumentException, and that would abort the surrounding insert
                // transaction.
                stmt.bindString(1, value.serviceId());

                stmt.bindString(2, value.id());

                stmt.bindString(3, value.epgId());

                // Flags pass through the converter because SQLite has no boolean column type. The
                // integer produced here is exactly what the readers later feed to toBoolean, so
                // changing the encoding in one direction alone would misread every stored flag.
                stmt.bindLong(4, __booleanConverter.toInt(value.access()));

                stmt.bindLong(5, __booleanConverter.toInt(value.canCast()));

                stmt.bindLong(6, __booleanConverter.toInt(value.uhd()));

                stmt.bindLong(7, __booleanConverter.toInt(value.npvr()));

                // Nullable text columns branch to bindNull because bindString refuses null. The
                // same pattern guards positions 11, 13, 18, 22, 24 and 25, so seven columns in all
                // can hold SQL NULL.
                if (value.npvrId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.npvrId());
                }

                stmt.bindLong(9, __booleanConverter.toInt(value.isAdult()));

                stmt.bindLong(10, __booleanConverter.toInt(value.startOver()));

                if (value.startoverId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.startoverId());
                }

                stmt.bindLong(12, __booleanConverter.toInt(value.timeshift()));

                if (value.timeshiftId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.timeshiftId());
                }

                stmt.bindLong(14, __booleanConverter.toInt(value.sessionControlled()));

                stmt.bindLong(15, __booleanConverter.toInt(value.streamAvailable()));

                // The whole stream list is stored as one JSON text value. This call uses
                // bindString with no null branch, so the converter has to return a string for
                // every list it is given, or the bind throws.
                stmt.bindString(16, __streamListConverter.toJson(value.streams()));

                // title is required like the identifiers above and is bound without a null check.
                // The readers later read it back the same way, without an isNull test.
                stmt.bindString(17, value.title());

                if (value.description() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.description());
                }

                // number is a plain integer column bound as a long. All three list readers sort on
                // it with ORDER BY number ASC, so it decides the order in which channels reach the
                // UI.
                stmt.bindLong(19, value.number());

                // Categories and images are stored as JSON text at positions 20 and 21. Like
                // streams, they rely on the converters returning non-null strings.
                stmt.bindString(20, __categoryListConverter.toJson(value.categories()));

                stmt.bindString(21, __imageListConverter.toJson(value.images()));

                if (value.replayCatalogId() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.replayCatalogId());
                }

                stmt.bindLong(23, __booleanConverter.toInt(value.isFast()));

                if (value.regionCode() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.regionCode());
                }

                if (value.thirdPartyApplicationId() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.thirdPartyApplicationId());
                }

                // Positions 26 to 28 close the list. Adding a column means extending this SQL and
                // this method, the update SQL and its bind, and all four readers together, keeping
                // the position numbers in step.
                stmt.bindLong(26, __booleanConverter.toInt(value.affOnNpvr()));

                stmt.bindLong(27, __booleanConverter.toInt(value.affOnTimeshift()));

                stmt.bindLong(28, __booleanConverter.toInt(value.affOnStartover()));
            }
        };
        this.__deletionAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel2>(__db) {
            @Override
            protected String createQuery() {
                // Matches on service_id alone. A row whose other fields differ from the passed
                // object is still removed, and an object whose key has no row deletes nothing and
                // raises no error.
                return "DELETE FROM `channel` WHERE `service_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Channel2 value) {
                // The only bound value is the key. A null service_id would be rejected by
                // bindString before the delete runs.
                stmt.bindString(1, value.serviceId());
            }
        };
        this.__updateAdapterOfChannel = new EntityDeletionOrUpdateAdapter<Channel2>(__db) {
            @Override
            protected String createQuery() {
                // Sets every column, including service_id itself, and then selects the row by
                // service_id. Positions 1 and 29 receive the same value, so the key never changes
                // through this statement. OR ABORT rolls back only this statement on a constraint
                // error and throws.
                return "UPDATE OR ABORT `channel` SET `service_id` = ?,`id` = ?,`epg_id` = ?,`access` = ?,`can_cast` = ?,`uhd` = ?,`npvr` = ?,`npvr_id` = ?,`is_adult` = ?,`start_over` = ?,`startover_id` = ?,`timeshift` = ?,`timeshift_id` = ?,`session_controlled` = ?,`stream_available` = ?,`streams` = ?,`title` = ?,`description` = ?,`number` = ?,`categories` = ?,`images` = ?,`replay_catalog_id` = ?,`is_fast` = ?,`region_code` = ?,`third_party_application_id` = ?,`aff_on_npvr` = ?,`aff_on_timeshift` = ?,`aff_on_startover` = ? WHERE `service_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, Channel2 value) {
                // Positions 1 to 28 mirror the insertion bind exactly, so both methods must be
                // edited together when a field or column is added, removed or reordered.
                stmt.bindString(1, value.serviceId());

                stmt.bindString(2, value.id());

                stmt.bindString(3, value.epgId());

                stmt.bindLong(4, __booleanConverter.toInt(value.access()));

                stmt.bindLong(5, __booleanConverter.toInt(value.canCast()));

                stmt.bindLong(6, __booleanConverter.toInt(value.uhd()));

                stmt.bindLong(7, __booleanConverter.toInt(value.npvr()));

                if (value.npvrId() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.npvrId());
                }

                stmt.bindLong(9, __booleanConverter.toInt(value.isAdult()));

                stmt.bindLong(10, __booleanConverter.toInt(value.startOver()));

                if (value.startoverId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.startoverId());
                }

                stmt.bindLong(12, __booleanConverter.toInt(value.timeshift()));

                if (value.timeshiftId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.timeshiftId());
                }

                stmt.bindLong(14, __booleanConverter.toInt(value.sessionControlled()));

                stmt.bindLong(15, __booleanConverter.toInt(value.streamAvailable()));

                // The update writes the same JSON forms as the insert, so a row that is inserted
                // and then updated decodes identically in every reader.
                stmt.bindString(16, __streamListConverter.toJson(value.streams()));

                stmt.bindString(17, value.title());

                if (value.description() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.description());
                }

                stmt.bindLong(19, value.number());

                stmt.bindString(20, __categoryListConverter.toJson(value.categories()));

                stmt.bindString(21, __imageListConverter.toJson(value.images()));

                if (value.replayCatalogId() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.replayCatalogId());
                }

                stmt.bindLong(23, __booleanConverter.toInt(value.isFast()));

                if (value.regionCode() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.regionCode());
                }

                if (value.thirdPartyApplicationId() == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.thirdPartyApplicationId());
                }

                stmt.bindLong(26, __booleanConverter.toInt(value.affOnNpvr()));

                stmt.bindLong(27, __booleanConverter.toInt(value.affOnTimeshift()));

                stmt.bindLong(28, __booleanConverter.toInt(value.affOnStartover()));

                // Position 29 fills the WHERE placeholder. With serviceId "x", the statement
                // updates the row keyed "x" and writes "x" back into its key; if no such row
                // exists, nothing changes and no row is created.
                stmt.bindString(29, value.serviceId());
            }
        };

        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The statement has no WHERE clause, so every channel row is deleted. Any LiveData
                // or Flow observing the table then re-queries and emits an empty list.
                final String _query = "DELETE FROM channel";
                return _query;
            }
        };
    }

    /**
     * Returns what a suspend function returns when called from Java: the number of deleted rows
     * boxed as an Integer, or Kotlin's suspension marker while the work runs on Room's transaction
     * dispatcher. The continuation receives the count when the work completes.
     */
    @Override
    public Object deleteAll(Continuation $completion) {
        // The true flag makes Room run the callable in its transaction context. That serialises
        // this delete with other writes started through this database.
        return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The statement is acquired before the transaction begins and released in the
                // outer finally. It therefore returns to the shared holder even when
                // beginTransaction or the delete itself throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                try {
                    __db.beginTransaction();
                    try {
                        // executeUpdateDelete reports the affected row count: 12 when the table
                        // held 12 channels, 0 when it was already empty.
                        final Integer _result = _stmt.executeUpdateDelete();
                        // Without this call endTransaction rolls the delete back. It runs only
                        // after the delete has succeeded, so an exception leaves the table exactly
                        // as it was.
                        __db.setTransactionSuccessful();
                        return _result;
                    } finally {
                        __db.endTransaction();
                    }
                } finally {
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * The array must be a Channel2[] at runtime. An Object[] that merely holds Channel2 values
     * makes the cast throw ClassCastException before any database work starts.
     */
    @Override
    public Object insert(Object[] channels, Continuation $completion)
    {
        // Delegates to insertChannels, so this entry point writes with INSERT OR REPLACE in one
        // transaction and completes the continuation with Unit.
        return insertChannels((Channel2[]) channels, $completion);
    }

    /**
     * Deletes the given channels (matched on service_id) in one transaction.
     */
    @Override
    public Object delete(final Object[] channels, Continuation $completion) {
        // The row count from handleMultiple is dropped and Unit is returned, so callers cannot
        // tell how many of the given channels actually matched a row.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // All deletions share one transaction. An exception on any element rolls back the
                // rows already deleted earlier in the same call.
                __db.beginTransaction();
                try {
                    // The cast runs inside the callable, so a wrong array type fails on the
                    // database dispatcher after the transaction has begun, and endTransaction then
                    // rolls back. An empty array deletes nothing and commits an empty transaction.
                    __deletionAdapterOfChannel.handleMultiple((Channel2[]) channels);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Builds a LiveData that runs the query when it gains an active observer, and again each time
     * Room's invalidation tracker reports a write to channel. Each value is the full list sorted
     * by channel number.
     */
    @Override
    public LiveData<List<Channel2>> getAllLiveData() {
        final String _sql = "SELECT * FROM channel ORDER BY number ASC";
        // Acquired once for the whole life of the LiveData and reused by every re-run, so it must
        // not be released inside call. The finalize hook below releases it instead.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The false argument means the query runs outside a transaction. The table-name array is
        // what the tracker watches, so writes to other tables never trigger a reload.
        return __db.getInvalidationTracker().createLiveData(new String[]{"channel"}, false, new Callable<List<Channel2>>() {
            @Override
            public List<Channel2> call() throws Exception {
                // maybeCopy false reads straight from the database cursor, and the null signal
                // means this query cannot be cancelled while it runs.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are located by name once per run, so the column order of SELECT *
                    // does not matter. A column missing from the table makes getColumnIndexOrThrow
                    // throw IllegalArgumentException, and that error reaches the LiveData
                    // computation.
                    final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
                    final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
                    final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
                    final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
                    final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                    final int _cursorIndexOfStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
                    final int _cursorIndexOfStartoverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
                    final int _cursorIndexOfTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
                    final int _cursorIndexOfTimeshiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
                    final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
                    final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
                    final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                    final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                    final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
                    final int _cursorIndexOfIsFast = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fast");
                    final int _cursorIndexOfRegionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "region_code");
                    final int _cursorIndexOfThirdPartyApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "third_party_application_id");
                    final int _cursorIndexOfAffOnNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_npvr");
                    final int _cursorIndexOfAffOnTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_timeshift");
                    final int _cursorIndexOfAffOnStartover = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_startover");
                    // The cursor count only sizes the list up front. An empty table yields an
                    // empty list, never null.
                    final List<Channel2> _result = new ArrayList<Channel2>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Channel2 _item1;
                        final String _tmpServiceId;
                        // The four required text columns, service_id, id, epg_id and title, are
                        // read without an isNull check. A stored NULL in one of them comes back
                        // from getString as null and reaches the Channel2 constructor unchanged.
                        _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpEpgId;
                        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
                        final boolean _tmpAccess;
                        final int _tmp;
                        // getInt returns 0 for an SQL NULL, so a NULL flag is converted exactly as
                        // a stored 0 would be.
                        _tmp = _cursor.getInt(_cursorIndexOfAccess);
                        _tmpAccess = __booleanConverter.toBoolean(_tmp);
                        final boolean _tmpCanCast;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
                        _tmpCanCast = __booleanConverter.toBoolean(_tmp_1);
                        final boolean _tmpUhd;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
                        _tmpUhd = __booleanConverter.toBoolean(_tmp_2);
                        final boolean _tmpNpvr;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
                        _tmpNpvr = __booleanConverter.toBoolean(_tmp_3);
                        final String _tmpNpvrId;
                        // Nullable columns test isNull first, so the field is null exactly when
                        // the column holds SQL NULL. The same check guards startover_id,
                        // timeshift_id, description, replay_catalog_id, region_code and
                        // third_party_application_id.
                        if (_cursor.isNull(_cursorIndexOfNpvrId)) {
                            _tmpNpvrId = null;
                        } else {
                            _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
                        }
                        final boolean _tmpIsAdult;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
                        _tmpIsAdult = __booleanConverter.toBoolean(_tmp_4);
                        final boolean _tmpStartOver;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfStartOver);
                        _tmpStartOver = __booleanConverter.toBoolean(_tmp_5);
                        final String _tmpStartoverId;
                        if (_cursor.isNull(_cursorIndexOfStartoverId)) {
                            _tmpStartoverId = null;
                        } else {
                            _tmpStartoverId = _cursor.getString(_cursorIndexOfStartoverId);
                        }
                        final boolean _tmpTimeshift;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfTimeshift);
                        _tmpTimeshift = __booleanConverter.toBoolean(_tmp_6);
                        final String _tmpTimeshiftId;
                        if (_cursor.isNull(_cursorIndexOfTimeshiftId)) {
                            _tmpTimeshiftId = null;
                        } else {
                            _tmpTimeshiftId = _cursor.getString(_cursorIndexOfTimeshiftId);
                        }
                        final boolean _tmpSessionControlled;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
                        _tmpSessionControlled = __booleanConverter.toBoolean(_tmp_7);
                        final boolean _tmpStreamAvailable;
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
                        _tmpStreamAvailable = __booleanConverter.toBoolean(_tmp_8);
                        final List _tmpStreams;
                        final String _tmp_9;
                        // The stored text is parsed by the same converter class that wrote it at
                        // position 16 of the insert. Whatever that converter returns for an odd
                        // value is passed on unchanged as the streams list.
                        _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
                        _tmpStreams = __streamListConverter.fromJson(_tmp_9);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final int _tmpNumber;
                        // number is read as an int, matching the integer bound on write. The
                        // cursor already delivers rows in that order, and the loop keeps it.
                        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                        final List<String> _tmpCategories;
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
                        _tmpCategories = __categoryListConverter.fromJson(_tmp_10);
                        final List _tmpImages;
                        final String _tmp_11;
                        _tmp_11 = _cursor.getString(_cursorIndexOfImages);
                        _tmpImages = __imageListConverter.fromJson(_tmp_11);
                        final String _tmpReplayCatalogId;
                        if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
                            _tmpReplayCatalogId = null;
                        } else {
                            _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
                        }
                        final boolean _tmpIsFast;
                        final int _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfIsFast);
                        _tmpIsFast = __booleanConverter.toBoolean(_tmp_12);
                        final String _tmpRegionCode;
                        if (_cursor.isNull(_cursorIndexOfRegionCode)) {
                            _tmpRegionCode = null;
                        } else {
                            _tmpRegionCode = _cursor.getString(_cursorIndexOfRegionCode);
                        }
                        final String _tmpThirdPartyApplicationId;
                        if (_cursor.isNull(_cursorIndexOfThirdPartyApplicationId)) {
                            _tmpThirdPartyApplicationId = null;
                        } else {
                            _tmpThirdPartyApplicationId = _cursor.getString(_cursorIndexOfThirdPartyApplicationId);
                        }
                        final boolean _tmpAffOnNpvr;
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfAffOnNpvr);
                        _tmpAffOnNpvr = __booleanConverter.toBoolean(_tmp_13);
                        final boolean _tmpAffOnTimeshift;
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfAffOnTimeshift);
                        _tmpAffOnTimeshift = __booleanConverter.toBoolean(_tmp_14);
                        final boolean _tmpAffOnStartover;
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfAffOnStartover);
                        _tmpAffOnStartover = __booleanConverter.toBoolean(_tmp_15);
                        // The constructor arguments follow the column order of the INSERT
                        // statement. Reordering Channel2's constructor parameters requires
                        // changing all four readers, and swapping two fields of the same type
                        // would compile but store values in the wrong fields.
                        _item1 = new Channel2(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpStartOver,_tmpStartoverId,_tmpTimeshift,_tmpTimeshiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId,_tmpIsFast,_tmpRegionCode,_tmpThirdPartyApplicationId,_tmpAffOnNpvr,_tmpAffOnTimeshift,_tmpAffOnStartover);
                        _result.add(_item1);
                    }
                    return _result;
                } finally {
                    // Each run closes its cursor, but the statement stays acquired for the next
                    // invalidation-driven run.
                    _cursor.close();
                }
            }

            // Releases the pooled query only when this callable is garbage collected, which can
            // happen only after the LiveData holding it is no longer referenced.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * One-shot suspend read of every channel ordered by number. Unlike the observable readers, it
     * releases its query in finally, because the statement serves exactly one run.
     */
    @Override
    public Object getAll(Continuation continuation) {
        final String _sql = "SELECT * FROM channel ORDER BY number ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The signal lets Room cancel the running SQLite query when the calling coroutine is
        // cancelled, so an abandoned read stops early.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // The false flag keeps the read outside a transaction. Room still runs it off the caller's
        // thread and completes the continuation with the list.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Channel2>>() {
            @Override
            public List<Channel2> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // The column lookups repeat per call because each call gets a fresh cursor. A
                    // renamed column fails here with IllegalArgumentException, surfaced to the
                    // caller through the continuation.
                    final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
                    final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
                    final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
                    final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
                    final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                    final int _cursorIndexOfStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
                    final int _cursorIndexOfStartoverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
                    final int _cursorIndexOfTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
                    final int _cursorIndexOfTimeshiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
                    final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
                    final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
                    final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                    final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                    final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
                    final int _cursorIndexOfIsFast = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fast");
                    final int _cursorIndexOfRegionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "region_code");
                    final int _cursorIndexOfThirdPartyApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "third_party_application_id");
                    final int _cursorIndexOfAffOnNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_npvr");
                    final int _cursorIndexOfAffOnTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_timeshift");
                    final int _cursorIndexOfAffOnStartover = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_startover");
                    // An empty table completes the continuation with an empty list, which callers
                    // can iterate without a null check.
                    final List<Channel2> _result = new ArrayList<Channel2>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Channel2 _item1;
                        final String _tmpServiceId;
                        _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpEpgId;
                        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
                        final boolean _tmpAccess;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAccess);
                        _tmpAccess = __booleanConverter.toBoolean(_tmp);
                        final boolean _tmpCanCast;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
                        _tmpCanCast = __booleanConverter.toBoolean(_tmp_1);
                        final boolean _tmpUhd;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
                        _tmpUhd = __booleanConverter.toBoolean(_tmp_2);
                        final boolean _tmpNpvr;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
                        _tmpNpvr = __booleanConverter.toBoolean(_tmp_3);
                        final String _tmpNpvrId;
                        if (_cursor.isNull(_cursorIndexOfNpvrId)) {
                            _tmpNpvrId = null;
                        } else {
                            _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
                        }
                        final boolean _tmpIsAdult;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
                        _tmpIsAdult = __booleanConverter.toBoolean(_tmp_4);
                        final boolean _tmpStartOver;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfStartOver);
                        _tmpStartOver = __booleanConverter.toBoolean(_tmp_5);
                        final String _tmpStartoverId;
                        if (_cursor.isNull(_cursorIndexOfStartoverId)) {
                            _tmpStartoverId = null;
                        } else {
                            _tmpStartoverId = _cursor.getString(_cursorIndexOfStartoverId);
                        }
                        final boolean _tmpTimeshift;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfTimeshift);
                        _tmpTimeshift = __booleanConverter.toBoolean(_tmp_6);
                        final String _tmpTimeshiftId;
                        if (_cursor.isNull(_cursorIndexOfTimeshiftId)) {
                            _tmpTimeshiftId = null;
                        } else {
                            _tmpTimeshiftId = _cursor.getString(_cursorIndexOfTimeshiftId);
                        }
                        final boolean _tmpSessionControlled;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
                        _tmpSessionControlled = __booleanConverter.toBoolean(_tmp_7);
                        final boolean _tmpStreamAvailable;
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
                        _tmpStreamAvailable = __booleanConverter.toBoolean(_tmp_8);
                        final List _tmpStreams;
                        final String _tmp_9;
                        _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
                        // Like the other list columns, streams is decoded for every row. One
                        // malformed JSON value that makes the converter throw fails the whole
                        // read, not just that row.
                        _tmpStreams = __streamListConverter.fromJson(_tmp_9);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final int _tmpNumber;
                        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                        final List<String> _tmpCategories;
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
                        _tmpCategories = __categoryListConverter.fromJson(_tmp_10);
                        final List _tmpImages;
                        final String _tmp_11;
                        _tmp_11 = _cursor.getString(_cursorIndexOfImages);
                        _tmpImages = __imageListConverter.fromJson(_tmp_11);
                        final String _tmpReplayCatalogId;
                        if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
                            _tmpReplayCatalogId = null;
                        } else {
                            _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
                        }
                        final boolean _tmpIsFast;
                        final int _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfIsFast);
                        _tmpIsFast = __booleanConverter.toBoolean(_tmp_12);
                        final String _tmpRegionCode;
                        if (_cursor.isNull(_cursorIndexOfRegionCode)) {
                            _tmpRegionCode = null;
                        } else {
                            _tmpRegionCode = _cursor.getString(_cursorIndexOfRegionCode);
                        }
                        final String _tmpThirdPartyApplicationId;
                        if (_cursor.isNull(_cursorIndexOfThirdPartyApplicationId)) {
                            _tmpThirdPartyApplicationId = null;
                        } else {
                            _tmpThirdPartyApplicationId = _cursor.getString(_cursorIndexOfThirdPartyApplicationId);
                        }
                        final boolean _tmpAffOnNpvr;
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfAffOnNpvr);
                        _tmpAffOnNpvr = __booleanConverter.toBoolean(_tmp_13);
                        final boolean _tmpAffOnTimeshift;
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfAffOnTimeshift);
                        _tmpAffOnTimeshift = __booleanConverter.toBoolean(_tmp_14);
                        final boolean _tmpAffOnStartover;
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfAffOnStartover);
                        _tmpAffOnStartover = __booleanConverter.toBoolean(_tmp_15);
                        // Builds each channel in cursor order, so the returned list keeps the
                        // ascending number order from the SQL.
                        _item1 = new Channel2(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpStartOver,_tmpStartoverId,_tmpTimeshift,_tmpTimeshiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId,_tmpIsFast,_tmpRegionCode,_tmpThirdPartyApplicationId,_tmpAffOnNpvr,_tmpAffOnTimeshift,_tmpAffOnStartover);
                        _result.add(_item1);
                    }
                    return _result;
                } finally {
                    // The cursor is closed and the query released after the single run, also when
                    // a converter throws partway through a row.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Selects the channels whose id column equals any string in serviceIds, sorted by number. The
     * values are matched against id, not service_id. Strings with no matching row are simply
     * absent from the result.
     */
    @Override
    public Object insertList(final List serviceIds,
                                           Continuation continuation) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The SQL is assembled per call because the number of placeholders depends on the list
        // size, so this statement cannot be prepared once like the others.
        _stringBuilder.append("SELECT * FROM channel WHERE id IN (");
        final int _inputSize = serviceIds.size();
        // appendPlaceholders writes one question mark per element, separated by commas. Three ids
        // give IN (?,?,?), and an empty list gives IN () with no arguments.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY number ASC");
        final String _sql = _stringBuilder.toString();
        // One argument per list element. The leading zero counts the fixed placeholders, and this
        // query has none.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // Bind positions are 1-based: for the list ["a","b"], "a" goes to position 1 and "b" to
        // position 2.
        int _argIndex = 1;
        // Binding happens now, on the calling thread, so changing the list after this call does
        // not change the query. Every element must be a String, or the loop's cast throws
        // ClassCastException before the query is scheduled.
        for (String _item : (List<String>) serviceIds) {
            _statement.bindString(_argIndex, _item);
            _argIndex ++;
        }
        // The signal ties the running query to cancellation of the calling coroutine, as in
        // getAll.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Channel2>>() {
            @Override
            public List<Channel2> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
                    final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
                    final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
                    final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
                    final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                    final int _cursorIndexOfStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
                    final int _cursorIndexOfStartoverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
                    final int _cursorIndexOfTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
                    final int _cursorIndexOfTimeshiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
                    final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
                    final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
                    final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                    final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                    final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
                    final int _cursorIndexOfIsFast = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fast");
                    final int _cursorIndexOfRegionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "region_code");
                    final int _cursorIndexOfThirdPartyApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "third_party_application_id");
                    final int _cursorIndexOfAffOnNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_npvr");
                    final int _cursorIndexOfAffOnTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_timeshift");
                    final int _cursorIndexOfAffOnStartover = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_startover");
                    // Duplicate ids in the input do not duplicate rows, because IN matches each
                    // row at most once. The list therefore holds one Channel2 per matching row.
                    final List<Channel2> _result = new ArrayList<Channel2>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Channel2 _item_1;
                        final String _tmpServiceId;
                        _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpEpgId;
                        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
                        final boolean _tmpAccess;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAccess);
                        _tmpAccess = __booleanConverter.toBoolean(_tmp);
                        final boolean _tmpCanCast;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
                        _tmpCanCast = __booleanConverter.toBoolean(_tmp_1);
                        final boolean _tmpUhd;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
                        _tmpUhd = __booleanConverter.toBoolean(_tmp_2);
                        final boolean _tmpNpvr;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
                        _tmpNpvr = __booleanConverter.toBoolean(_tmp_3);
                        final String _tmpNpvrId;
                        if (_cursor.isNull(_cursorIndexOfNpvrId)) {
                            _tmpNpvrId = null;
                        } else {
                            _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
                        }
                        final boolean _tmpIsAdult;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
                        _tmpIsAdult = __booleanConverter.toBoolean(_tmp_4);
                        final boolean _tmpStartOver;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfStartOver);
                        _tmpStartOver = __booleanConverter.toBoolean(_tmp_5);
                        final String _tmpStartoverId;
                        if (_cursor.isNull(_cursorIndexOfStartoverId)) {
                            _tmpStartoverId = null;
                        } else {
                            _tmpStartoverId = _cursor.getString(_cursorIndexOfStartoverId);
                        }
                        final boolean _tmpTimeshift;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfTimeshift);
                        _tmpTimeshift = __booleanConverter.toBoolean(_tmp_6);
                        final String _tmpTimeshiftId;
                        if (_cursor.isNull(_cursorIndexOfTimeshiftId)) {
                            _tmpTimeshiftId = null;
                        } else {
                            _tmpTimeshiftId = _cursor.getString(_cursorIndexOfTimeshiftId);
                        }
                        final boolean _tmpSessionControlled;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
                        _tmpSessionControlled = __booleanConverter.toBoolean(_tmp_7);
                        final boolean _tmpStreamAvailable;
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
                        _tmpStreamAvailable = __booleanConverter.toBoolean(_tmp_8);
                        final List _tmpStreams;
                        final String _tmp_9;
                        _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
                        _tmpStreams = __streamListConverter.fromJson(_tmp_9);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final int _tmpNumber;
                        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                        final List<String> _tmpCategories;
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
                        _tmpCategories = __categoryListConverter.fromJson(_tmp_10);
                        final List _tmpImages;
                        final String _tmp_11;
                        _tmp_11 = _cursor.getString(_cursorIndexOfImages);
                        _tmpImages = __imageListConverter.fromJson(_tmp_11);
                        final String _tmpReplayCatalogId;
                        if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
                            _tmpReplayCatalogId = null;
                        } else {
                            _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
                        }
                        final boolean _tmpIsFast;
                        final int _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfIsFast);
                        _tmpIsFast = __booleanConverter.toBoolean(_tmp_12);
                        final String _tmpRegionCode;
                        if (_cursor.isNull(_cursorIndexOfRegionCode)) {
                            _tmpRegionCode = null;
                        } else {
                            _tmpRegionCode = _cursor.getString(_cursorIndexOfRegionCode);
                        }
                        final String _tmpThirdPartyApplicationId;
                        if (_cursor.isNull(_cursorIndexOfThirdPartyApplicationId)) {
                            _tmpThirdPartyApplicationId = null;
                        } else {
                            _tmpThirdPartyApplicationId = _cursor.getString(_cursorIndexOfThirdPartyApplicationId);
                        }
                        final boolean _tmpAffOnNpvr;
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfAffOnNpvr);
                        _tmpAffOnNpvr = __booleanConverter.toBoolean(_tmp_13);
                        final boolean _tmpAffOnTimeshift;
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfAffOnTimeshift);
                        _tmpAffOnTimeshift = __booleanConverter.toBoolean(_tmp_14);
                        final boolean _tmpAffOnStartover;
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfAffOnStartover);
                        _tmpAffOnStartover = __booleanConverter.toBoolean(_tmp_15);
                        _item_1 = new Channel2(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpStartOver,_tmpStartoverId,_tmpTimeshift,_tmpTimeshiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId,_tmpIsFast,_tmpRegionCode,_tmpThirdPartyApplicationId,_tmpAffOnNpvr,_tmpAffOnTimeshift,_tmpAffOnStartover);
                        // Rows are added in cursor order, so the result follows ascending number
                        // rather than the order of the ids passed in.
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    // Both the cursor and the per-call query go back after this one run, so the
                    // statement built from the list is not reused.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Looks up a single channel by service_id; the parameter is used as a service_id value.
     * Completes the continuation with the Channel2, or with null when no row matches.
     */
    @Override
    public Object getByName(String name, Continuation channelGetCallback) {
        final String _sql = "SELECT * FROM channel WHERE service_id = ?";
        // The query has exactly one placeholder, so the acquired statement expects a single
        // argument.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The argument is bound before execution on the calling thread, so the query is fixed once
        // this method returns.
        _statement.bindString(_argIndex, name);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Channel2>() {
            @Override
            public Channel2 call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
                    final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
                    final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
                    final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
                    final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                    final int _cursorIndexOfStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
                    final int _cursorIndexOfStartoverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
                    final int _cursorIndexOfTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
                    final int _cursorIndexOfTimeshiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
                    final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
                    final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
                    final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                    final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                    final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
                    final int _cursorIndexOfIsFast = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fast");
                    final int _cursorIndexOfRegionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "region_code");
                    final int _cursorIndexOfThirdPartyApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "third_party_application_id");
                    final int _cursorIndexOfAffOnNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_npvr");
                    final int _cursorIndexOfAffOnTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_timeshift");
                    final int _cursorIndexOfAffOnStartover = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_startover");
                    final Channel2 _result;
                    // moveToFirst decodes at most one row. If several rows shared a service_id,
                    // only the first one returned by SQLite would be used.
                    if (_cursor.moveToFirst()) {
                        final String _tmpServiceId;
                        _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpEpgId;
                        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
                        final boolean _tmpAccess;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAccess);
                        // Flags decode exactly as in the list readers, so a channel fetched here
                        // equals the same row seen through getAll.
                        _tmpAccess = __booleanConverter.toBoolean(_tmp);
                        final boolean _tmpCanCast;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
                        _tmpCanCast = __booleanConverter.toBoolean(_tmp_1);
                        final boolean _tmpUhd;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
                        _tmpUhd = __booleanConverter.toBoolean(_tmp_2);
                        final boolean _tmpNpvr;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
                        _tmpNpvr = __booleanConverter.toBoolean(_tmp_3);
                        final String _tmpNpvrId;
                        if (_cursor.isNull(_cursorIndexOfNpvrId)) {
                            _tmpNpvrId = null;
                        } else {
                            _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
                        }
                        final boolean _tmpIsAdult;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
                        _tmpIsAdult = __booleanConverter.toBoolean(_tmp_4);
                        final boolean _tmpStartOver;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfStartOver);
                        _tmpStartOver = __booleanConverter.toBoolean(_tmp_5);
                        final String _tmpStartoverId;
                        if (_cursor.isNull(_cursorIndexOfStartoverId)) {
                            _tmpStartoverId = null;
                        } else {
                            _tmpStartoverId = _cursor.getString(_cursorIndexOfStartoverId);
                        }
                        final boolean _tmpTimeshift;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfTimeshift);
                        _tmpTimeshift = __booleanConverter.toBoolean(_tmp_6);
                        final String _tmpTimeshiftId;
                        if (_cursor.isNull(_cursorIndexOfTimeshiftId)) {
                            _tmpTimeshiftId = null;
                        } else {
                            _tmpTimeshiftId = _cursor.getString(_cursorIndexOfTimeshiftId);
                        }
                        final boolean _tmpSessionControlled;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
                        _tmpSessionControlled = __booleanConverter.toBoolean(_tmp_7);
                        final boolean _tmpStreamAvailable;
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
                        _tmpStreamAvailable = __booleanConverter.toBoolean(_tmp_8);
                        final List _tmpStreams;
                        final String _tmp_9;
                        _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
                        _tmpStreams = __streamListConverter.fromJson(_tmp_9);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final int _tmpNumber;
                        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                        final List<String> _tmpCategories;
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
                        _tmpCategories = __categoryListConverter.fromJson(_tmp_10);
                        final List _tmpImages;
                        final String _tmp_11;
                        _tmp_11 = _cursor.getString(_cursorIndexOfImages);
                        _tmpImages = __imageListConverter.fromJson(_tmp_11);
                        final String _tmpReplayCatalogId;
                        if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
                            _tmpReplayCatalogId = null;
                        } else {
                            _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
                        }
                        final boolean _tmpIsFast;
                        final int _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfIsFast);
                        _tmpIsFast = __booleanConverter.toBoolean(_tmp_12);
                        final String _tmpRegionCode;
                        if (_cursor.isNull(_cursorIndexOfRegionCode)) {
                            _tmpRegionCode = null;
                        } else {
                            _tmpRegionCode = _cursor.getString(_cursorIndexOfRegionCode);
                        }
                        final String _tmpThirdPartyApplicationId;
                        if (_cursor.isNull(_cursorIndexOfThirdPartyApplicationId)) {
                            _tmpThirdPartyApplicationId = null;
                        } else {
                            _tmpThirdPartyApplicationId = _cursor.getString(_cursorIndexOfThirdPartyApplicationId);
                        }
                        final boolean _tmpAffOnNpvr;
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfAffOnNpvr);
                        _tmpAffOnNpvr = __booleanConverter.toBoolean(_tmp_13);
                        final boolean _tmpAffOnTimeshift;
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfAffOnTimeshift);
                        _tmpAffOnTimeshift = __booleanConverter.toBoolean(_tmp_14);
                        final boolean _tmpAffOnStartover;
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfAffOnStartover);
                        _tmpAffOnStartover = __booleanConverter.toBoolean(_tmp_15);
                        // The same 28-argument construction as the list readers, built once
                        // instead of in a loop.
                        _result = new Channel2(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpStartOver,_tmpStartoverId,_tmpTimeshift,_tmpTimeshiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId,_tmpIsFast,_tmpRegionCode,_tmpThirdPartyApplicationId,_tmpAffOnNpvr,_tmpAffOnTimeshift,_tmpAffOnStartover);
                    } else {
                        // An empty cursor yields null, so callers must handle a channel that is
                        // missing, for example one removed by deleteAll.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Released after the single lookup, including when decoding throws, so
                    // repeated lookups do not leak pooled queries.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, channelGetCallback);
    }

    /**
     * Returns a cold Flow that queries when collected and queries again whenever the channel table
     * is invalidated. Each emission is the full list sorted by number.
     */
    @Override
    public Flow<List<Channel2>> getAllFlow() {
        final String _sql = "SELECT * FROM channel ORDER BY number ASC";
        // As with the LiveData reader, the query outlives any single run and is released only by
        // finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The false flag keeps each run outside a transaction. Emissions follow invalidations of
        // channel, so several quick writes may be observed as fewer emissions.
        return CoroutinesRoom.createFlow(__db, false, new String[]{"channel"}, new Callable<List<Channel2>>() {
            @Override
            public List<Channel2> call() throws Exception {
                // maybeCopy false and a null cancellation signal mean each run reads directly and
                // cannot be cancelled mid-query.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfServiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "service_id");
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfEpgId = CursorUtil.getColumnIndexOrThrow(_cursor, "epg_id");
                    final int _cursorIndexOfAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "access");
                    final int _cursorIndexOfCanCast = CursorUtil.getColumnIndexOrThrow(_cursor, "can_cast");
                    final int _cursorIndexOfUhd = CursorUtil.getColumnIndexOrThrow(_cursor, "uhd");
                    final int _cursorIndexOfNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr");
                    final int _cursorIndexOfNpvrId = CursorUtil.getColumnIndexOrThrow(_cursor, "npvr_id");
                    final int _cursorIndexOfIsAdult = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult");
                    final int _cursorIndexOfStartOver = CursorUtil.getColumnIndexOrThrow(_cursor, "start_over");
                    final int _cursorIndexOfStartoverId = CursorUtil.getColumnIndexOrThrow(_cursor, "startover_id");
                    final int _cursorIndexOfTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift");
                    final int _cursorIndexOfTimeshiftId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeshift_id");
                    final int _cursorIndexOfSessionControlled = CursorUtil.getColumnIndexOrThrow(_cursor, "session_controlled");
                    final int _cursorIndexOfStreamAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_available");
                    final int _cursorIndexOfStreams = CursorUtil.getColumnIndexOrThrow(_cursor, "streams");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
                    final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
                    final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
                    final int _cursorIndexOfReplayCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "replay_catalog_id");
                    final int _cursorIndexOfIsFast = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fast");
                    final int _cursorIndexOfRegionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "region_code");
                    final int _cursorIndexOfThirdPartyApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "third_party_application_id");
                    final int _cursorIndexOfAffOnNpvr = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_npvr");
                    final int _cursorIndexOfAffOnTimeshift = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_timeshift");
                    final int _cursorIndexOfAffOnStartover = CursorUtil.getColumnIndexOrThrow(_cursor, "aff_on_startover");
                    // An empty table emits an empty list, so collectors see deleteAll as an empty
                    // emission rather than silence.
                    final List<Channel2> _result = new ArrayList<Channel2>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Channel2 _item;
                        final String _tmpServiceId;
                        _tmpServiceId = _cursor.getString(_cursorIndexOfServiceId);
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpEpgId;
                        _tmpEpgId = _cursor.getString(_cursorIndexOfEpgId);
                        final boolean _tmpAccess;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfAccess);
                        _tmpAccess = __booleanConverter.toBoolean(_tmp);
                        final boolean _tmpCanCast;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfCanCast);
                        _tmpCanCast = __booleanConverter.toBoolean(_tmp_1);
                        final boolean _tmpUhd;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfUhd);
                        _tmpUhd = __booleanConverter.toBoolean(_tmp_2);
                        final boolean _tmpNpvr;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfNpvr);
                        _tmpNpvr = __booleanConverter.toBoolean(_tmp_3);
                        final String _tmpNpvrId;
                        if (_cursor.isNull(_cursorIndexOfNpvrId)) {
                            _tmpNpvrId = null;
                        } else {
                            _tmpNpvrId = _cursor.getString(_cursorIndexOfNpvrId);
                        }
                        final boolean _tmpIsAdult;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsAdult);
                        _tmpIsAdult = __booleanConverter.toBoolean(_tmp_4);
                        final boolean _tmpStartOver;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfStartOver);
                        _tmpStartOver = __booleanConverter.toBoolean(_tmp_5);
                        final String _tmpStartoverId;
                        if (_cursor.isNull(_cursorIndexOfStartoverId)) {
                            _tmpStartoverId = null;
                        } else {
                            _tmpStartoverId = _cursor.getString(_cursorIndexOfStartoverId);
                        }
                        final boolean _tmpTimeshift;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfTimeshift);
                        _tmpTimeshift = __booleanConverter.toBoolean(_tmp_6);
                        final String _tmpTimeshiftId;
                        if (_cursor.isNull(_cursorIndexOfTimeshiftId)) {
                            _tmpTimeshiftId = null;
                        } else {
                            _tmpTimeshiftId = _cursor.getString(_cursorIndexOfTimeshiftId);
                        }
                        final boolean _tmpSessionControlled;
                        final int _tmp_7;
                        _tmp_7 = _cursor.getInt(_cursorIndexOfSessionControlled);
                        _tmpSessionControlled = __booleanConverter.toBoolean(_tmp_7);
                        final boolean _tmpStreamAvailable;
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfStreamAvailable);
                        _tmpStreamAvailable = __booleanConverter.toBoolean(_tmp_8);
                        final List _tmpStreams;
                        final String _tmp_9;
                        _tmp_9 = _cursor.getString(_cursorIndexOfStreams);
                        // Decoding matches the other readers, so each emission holds
                        // converter-built lists for streams, categories and images.
                        _tmpStreams = __streamListConverter.fromJson(_tmp_9);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpDescription;
                        if (_cursor.isNull(_cursorIndexOfDescription)) {
                            _tmpDescription = null;
                        } else {
                            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        }
                        final int _tmpNumber;
                        _tmpNumber = _cursor.getInt(_cursorIndexOfNumber);
                        final List<String> _tmpCategories;
                        final String _tmp_10;
                        _tmp_10 = _cursor.getString(_cursorIndexOfCategories);
                        _tmpCategories = __categoryListConverter.fromJson(_tmp_10);
                        final List _tmpImages;
                        final String _tmp_11;
                        _tmp_11 = _cursor.getString(_cursorIndexOfImages);
                        _tmpImages = __imageListConverter.fromJson(_tmp_11);
                        final String _tmpReplayCatalogId;
                        if (_cursor.isNull(_cursorIndexOfReplayCatalogId)) {
                            _tmpReplayCatalogId = null;
                        } else {
                            _tmpReplayCatalogId = _cursor.getString(_cursorIndexOfReplayCatalogId);
                        }
                        final boolean _tmpIsFast;
                        final int _tmp_12;
                        _tmp_12 = _cursor.getInt(_cursorIndexOfIsFast);
                        _tmpIsFast = __booleanConverter.toBoolean(_tmp_12);
                        final String _tmpRegionCode;
                        if (_cursor.isNull(_cursorIndexOfRegionCode)) {
                            _tmpRegionCode = null;
                        } else {
                            _tmpRegionCode = _cursor.getString(_cursorIndexOfRegionCode);
                        }
                        final String _tmpThirdPartyApplicationId;
                        if (_cursor.isNull(_cursorIndexOfThirdPartyApplicationId)) {
                            _tmpThirdPartyApplicationId = null;
                        } else {
                            _tmpThirdPartyApplicationId = _cursor.getString(_cursorIndexOfThirdPartyApplicationId);
                        }
                        final boolean _tmpAffOnNpvr;
                        final int _tmp_13;
                        _tmp_13 = _cursor.getInt(_cursorIndexOfAffOnNpvr);
                        _tmpAffOnNpvr = __booleanConverter.toBoolean(_tmp_13);
                        final boolean _tmpAffOnTimeshift;
                        final int _tmp_14;
                        _tmp_14 = _cursor.getInt(_cursorIndexOfAffOnTimeshift);
                        _tmpAffOnTimeshift = __booleanConverter.toBoolean(_tmp_14);
                        final boolean _tmpAffOnStartover;
                        final int _tmp_15;
                        _tmp_15 = _cursor.getInt(_cursorIndexOfAffOnStartover);
                        _tmpAffOnStartover = __booleanConverter.toBoolean(_tmp_15);
                        // Built in cursor order, keeping each emitted list in ascending number
                        // order.
                        _item = new Channel2(_tmpServiceId,_tmpId,_tmpEpgId,_tmpAccess,_tmpCanCast,_tmpUhd,_tmpNpvr,_tmpNpvrId,_tmpIsAdult,_tmpStartOver,_tmpStartoverId,_tmpTimeshift,_tmpTimeshiftId,_tmpSessionControlled,_tmpStreamAvailable,_tmpStreams,_tmpTitle,_tmpDescription,_tmpNumber,_tmpCategories,_tmpImages,_tmpReplayCatalogId,_tmpIsFast,_tmpRegionCode,_tmpThirdPartyApplicationId,_tmpAffOnNpvr,_tmpAffOnTimeshift,_tmpAffOnStartover);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor closes after each emission's query; the statement stays for the
                    // next run.
                    _cursor.close();
                }
            }

            // Releases the query only once this callable is garbage collected, after nothing
            // references the Flow any longer.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Inserts or replaces every given channel in one transaction, running the insertion statement
     * once per element. A failure partway rolls back all rows written in this call.
     */
    public Object insertChannels(final Channel2[] users, Continuation completion) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // Row ids are not collected, since insert on an array returns nothing. An
                    // empty array commits an empty transaction, and a null element would fail when
                    // its getters are called.
                    __insertionAdapterOfChannel.insert(users);
                    // Marked successful only after every element was written, so endTransaction
                    // commits all of them or none.
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, completion);
    }



    /**
     * Returns the shared immutable empty list from Collections. Adding to it throws
     * UnsupportedOperationException, so callers must copy it before filling it.
     */
    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }


}
