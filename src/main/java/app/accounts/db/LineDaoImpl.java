/*
 * Persists account line records in a Room-managed SQLite table and reads them back by login,
 * implementing LineDao with methods that take a Kotlin Continuation. The constructor builds the
 * statement adapters and shared statements once. deleteAll, insertAll and deleteByLogin each pass
 * a Callable to CoroutinesRoom.execute, which binds values to numbered placeholders and runs the
 * work in a transaction that commits only if no exception escapes. getByLogin goes the other way,
 * mapping each cursor row by column name back into a VinciLineEntity. One BooleanIntConverter is
 * shared by every bind method and the reader for the npvr column, while tv is converted inline;
 * replaceByLogin runs the interface's default logic inside a single Room transaction.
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

import app.store.entity.VinciLineEntity;

import kotlin.Unit;

import com.dalrera.android.tv.authent.database.converter.BooleanIntConverter;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * All fields are assigned once in the constructor and only read afterwards, so the adapters and
 * shared statements are built once per instance and reused by every call.
 */
public final class LineDaoImpl implements LineDao {
    private final RoomDatabase database;
    /**
     * Writes with INSERT OR REPLACE, so a row that conflicts with an existing one replaces that
     * row instead of raising an error.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Writes with INSERT OR ABORT and is the adapter insertAll uses: a conflicting row makes the
     * statement fail with an exception instead of overwriting anything.
     */
    private final EntityInsertionAdapter insertOrAbortAdapter;
    /**
     * Matches rows on id alone; no other field of the passed entity takes part in the delete.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Rewrites every column of the row whose id equals the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Shared statement that removes all rows of one login, handed out by acquire and returned by
     * release so the compiled SQL is reused between calls.
     */
    private final SharedSQLiteStatement deleteByLoginStatement;
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * The same converter instance serves the write side (booleanToInt) and the read side
     * (intToBoolean) for npvr, so both directions use one mapping.
     */
    private final BooleanIntConverter converter = new BooleanIntConverter();

    /**
     * Creates the four entity adapters and two shared statements against the given database, each
     * supplying its SQL through createQuery and, for the adapters, a bind callback that Room calls
     * when the statement is used.
     */
    public LineDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<VinciLineEntity>(roomDatabase) {
            // The 23 column names and 23 placeholders must stay in matching order, because bind
            // below fills placeholders by position from 1 to 23.
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `vinci_line` (`id`,`login`,`type`,`operator`,`status`,`tv`,`pseudo`,`siebel_id`,`activation_date`,`original_siebel_id`,`procable_id`,`infrastructure`,`offer_type`,`login_radius`,`idur`,`zip_code`,`max_allowed_tv_apps`,`max_allowed_main_tv_apps`,`npvr`,`msisdn`,`ott_id`,`omt_id`,`nexttv_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Copies one entity into placeholders 1 to 23; each nullable field gets an explicit
            // NULL branch, so a null value never reaches bindLong or bindString.
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, VinciLineEntity lineEntity) {
                if (lineEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, lineEntity.getId().longValue());
                }
                // login is the only text column bound without a null check, so the entity must
                // carry a non-null login by the time it is written.
                supportSQLiteStatement.bindString(2, lineEntity.getLogin());
                if (lineEntity.getType() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, lineEntity.getType());
                }
                if (lineEntity.getOperator() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, lineEntity.getOperator());
                }
                if (lineEntity.getStatus() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, lineEntity.getStatus());
                }
                Boolean tv = lineEntity.getTv();
                // Starts as null and is filled only when the entity has a value, so the check
                // further down binds NULL for a missing count.
                Integer maxAllowedMainTvApps = null;
                // tv is stored as an integer: TRUE becomes 1, FALSE becomes 0, and null stays null
                // so that column 6 receives SQL NULL.
                Integer tvValue = tv == null ? null : Integer.valueOf(tv.booleanValue() ? 1 : 0);
                if (tvValue == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindLong(6, (long) tvValue.intValue());
                }
                if (lineEntity.getPseudo() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, lineEntity.getPseudo());
                }
                if (lineEntity.getSiebelId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, lineEntity.getSiebelId());
                }
                if (lineEntity.getActivationDate() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    // The entity's Long is bound unchanged as a 64-bit integer; no unit or format
                    // conversion happens here.
                    supportSQLiteStatement.bindLong(9, lineEntity.getActivationDate().longValue());
                }
                if (lineEntity.getOriginalSiebelId() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, lineEntity.getOriginalSiebelId());
                }
                if (lineEntity.getProcableId() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, lineEntity.getProcableId());
                }
                if (lineEntity.getInfrastructure() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, lineEntity.getInfrastructure());
                }
                if (lineEntity.getOfferType() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, lineEntity.getOfferType());
                }
                if (lineEntity.getLoginRadius() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, lineEntity.getLoginRadius());
                }
                if (lineEntity.getIdur() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, lineEntity.getIdur());
                }
                if (lineEntity.getZipCode() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, lineEntity.getZipCode());
                }
                if (lineEntity.getMaxAllowedTvApps() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    // The Integer count is widened to long for bindLong; a value of 3 is stored as
                    // 3.
                    supportSQLiteStatement.bindLong(17, (long) lineEntity.getMaxAllowedTvApps().intValue());
                }
                if (lineEntity.getMaxAllowedMainTvApps() != null) {
                    maxAllowedMainTvApps = lineEntity.getMaxAllowedMainTvApps();
                }
                if (maxAllowedMainTvApps == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindLong(18, (long) maxAllowedMainTvApps.intValue());
                }
                // npvr has no null branch: its value always goes through the shared converter, and
                // the stored integer is whatever booleanToInt returns.
                supportSQLiteStatement.bindLong(19, (long) converter.booleanToInt(lineEntity.getNpvr()));
                if (lineEntity.getMsisdn() == null) {
                    supportSQLiteStatement.bindNull(20);
                } else {
                    supportSQLiteStatement.bindString(20, lineEntity.getMsisdn());
                }
                if (lineEntity.getOttId() == null) {
                    supportSQLiteStatement.bindNull(21);
                } else {
                    supportSQLiteStatement.bindString(21, lineEntity.getOttId());
                }
                if (lineEntity.getOmtId() == null) {
                    supportSQLiteStatement.bindNull(22);
                } else {
                    supportSQLiteStatement.bindString(22, lineEntity.getOmtId());
                }
                if (lineEntity.getNextTvId() == null) {
                    supportSQLiteStatement.bindNull(23);
                } else {
                    // Placeholder 23 is the last one; adding a column means extending the column
                    // list, the placeholder list and this bind sequence together.
                    supportSQLiteStatement.bindString(23, lineEntity.getNextTvId());
                }
            }
        };
        // Uses the same column list and binding as the replacing adapter; only the conflict clause
        // differs, so a column change must be mirrored in all three full-row bind methods and in
        // getByLogin.
        this.insertOrAbortAdapter = new EntityInsertionAdapter<VinciLineEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // With OR ABORT, a constraint conflict makes SQLite undo the current statement and
                // report an error, which insertAll depends on to roll back the whole batch.
                return "INSERT OR ABORT INTO `vinci_line` (`id`,`login`,`type`,`operator`,`status`,`tv`,`pseudo`,`siebel_id`,`activation_date`,`original_siebel_id`,`procable_id`,`infrastructure`,`offer_type`,`login_radius`,`idur`,`zip_code`,`max_allowed_tv_apps`,`max_allowed_main_tv_apps`,`npvr`,`msisdn`,`ott_id`,`omt_id`,`nexttv_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, VinciLineEntity lineEntity) {
                if (lineEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, lineEntity.getId().longValue());
                }
                // As in the replacing adapter, login must be non-null here because it is bound
                // directly.
                supportSQLiteStatement.bindString(2, lineEntity.getLogin());
                if (lineEntity.getType() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, lineEntity.getType());
                }
                if (lineEntity.getOperator() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, lineEntity.getOperator());
                }
                if (lineEntity.getStatus() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, lineEntity.getStatus());
                }
                Boolean tv = lineEntity.getTv();
                Integer maxAllowedMainTvApps = null;
                // Same tv mapping as above, TRUE to 1, FALSE to 0, null to NULL, so rows written
                // by either insert adapter read back identically.
                Integer tvValue = tv == null ? null : Integer.valueOf(tv.booleanValue() ? 1 : 0);
                if (tvValue == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindLong(6, (long) tvValue.intValue());
                }
                if (lineEntity.getPseudo() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, lineEntity.getPseudo());
                }
                if (lineEntity.getSiebelId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, lineEntity.getSiebelId());
                }
                if (lineEntity.getActivationDate() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindLong(9, lineEntity.getActivationDate().longValue());
                }
                if (lineEntity.getOriginalSiebelId() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, lineEntity.getOriginalSiebelId());
                }
                if (lineEntity.getProcableId() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, lineEntity.getProcableId());
                }
                if (lineEntity.getInfrastructure() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, lineEntity.getInfrastructure());
                }
                if (lineEntity.getOfferType() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, lineEntity.getOfferType());
                }
                if (lineEntity.getLoginRadius() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, lineEntity.getLoginRadius());
                }
                if (lineEntity.getIdur() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, lineEntity.getIdur());
                }
                if (lineEntity.getZipCode() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, lineEntity.getZipCode());
                }
                if (lineEntity.getMaxAllowedTvApps() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindLong(17, (long) lineEntity.getMaxAllowedTvApps().intValue());
                }
                if (lineEntity.getMaxAllowedMainTvApps() != null) {
                    maxAllowedMainTvApps = lineEntity.getMaxAllowedMainTvApps();
                }
                if (maxAllowedMainTvApps == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindLong(18, (long) maxAllowedMainTvApps.intValue());
                }
                // npvr goes through the shared converter here too, keeping both insert paths
                // consistent with the reader.
                supportSQLiteStatement.bindLong(19, (long) converter.booleanToInt(lineEntity.getNpvr()));
                if (lineEntity.getMsisdn() == null) {
                    supportSQLiteStatement.bindNull(20);
                } else {
                    supportSQLiteStatement.bindString(20, lineEntity.getMsisdn());
                }
                if (lineEntity.getOttId() == null) {
                    supportSQLiteStatement.bindNull(21);
                } else {
                    supportSQLiteStatement.bindString(21, lineEntity.getOttId());
                }
                if (lineEntity.getOmtId() == null) {
                    supportSQLiteStatement.bindNull(22);
                } else {
                    supportSQLiteStatement.bindString(22, lineEntity.getOmtId());
                }
                if (lineEntity.getNextTvId() == null) {
                    supportSQLiteStatement.bindNull(23);
                } else {
                    supportSQLiteStatement.bindString(23, lineEntity.getNextTvId());
                }
            }
        };
        // Deletes by id; an entity whose id is null binds NULL, and because `id = NULL` is never
        // true in SQL, such an entity deletes nothing.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<VinciLineEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `vinci_line` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, VinciLineEntity lineEntity) {
                if (lineEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, lineEntity.getId().longValue());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<VinciLineEntity>(roomDatabase) {
            @Override
            public String createQuery() {
                // The SET clause covers all 23 columns in insert order, and a 24th placeholder in
                // the WHERE clause picks the row to change.
                return "UPDATE OR ABORT `vinci_line` SET `id` = ?,`login` = ?,`type` = ?,`operator` = ?,`status` = ?,`tv` = ?,`pseudo` = ?,`siebel_id` = ?,`activation_date` = ?,`original_siebel_id` = ?,`procable_id` = ?,`infrastructure` = ?,`offer_type` = ?,`login_radius` = ?,`idur` = ?,`zip_code` = ?,`max_allowed_tv_apps` = ?,`max_allowed_main_tv_apps` = ?,`npvr` = ?,`msisdn` = ?,`ott_id` = ?,`omt_id` = ?,`nexttv_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, VinciLineEntity lineEntity) {
                // id is written into the SET clause too, with the same value used in WHERE, so the
                // matched row keeps its key.
                if (lineEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindLong(1, lineEntity.getId().longValue());
                }
                supportSQLiteStatement.bindString(2, lineEntity.getLogin());
                if (lineEntity.getType() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, lineEntity.getType());
                }
                if (lineEntity.getOperator() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, lineEntity.getOperator());
                }
                if (lineEntity.getStatus() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, lineEntity.getStatus());
                }
                Boolean tv = lineEntity.getTv();
                Integer maxAllowedMainTvApps = null;
                Integer tvValue = tv == null ? null : Integer.valueOf(tv.booleanValue() ? 1 : 0);
                if (tvValue == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindLong(6, (long) tvValue.intValue());
                }
                if (lineEntity.getPseudo() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, lineEntity.getPseudo());
                }
                if (lineEntity.getSiebelId() == null) {
                    supportSQLiteStatement.bindNull(8);
                } else {
                    supportSQLiteStatement.bindString(8, lineEntity.getSiebelId());
                }
                if (lineEntity.getActivationDate() == null) {
                    supportSQLiteStatement.bindNull(9);
                } else {
                    supportSQLiteStatement.bindLong(9, lineEntity.getActivationDate().longValue());
                }
                if (lineEntity.getOriginalSiebelId() == null) {
                    supportSQLiteStatement.bindNull(10);
                } else {
                    supportSQLiteStatement.bindString(10, lineEntity.getOriginalSiebelId());
                }
                if (lineEntity.getProcableId() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, lineEntity.getProcableId());
                }
                if (lineEntity.getInfrastructure() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, lineEntity.getInfrastructure());
                }
                if (lineEntity.getOfferType() == null) {
                    supportSQLiteStatement.bindNull(13);
                } else {
                    supportSQLiteStatement.bindString(13, lineEntity.getOfferType());
                }
                if (lineEntity.getLoginRadius() == null) {
                    supportSQLiteStatement.bindNull(14);
                } else {
                    supportSQLiteStatement.bindString(14, lineEntity.getLoginRadius());
                }
                if (lineEntity.getIdur() == null) {
                    supportSQLiteStatement.bindNull(15);
                } else {
                    supportSQLiteStatement.bindString(15, lineEntity.getIdur());
                }
                if (lineEntity.getZipCode() == null) {
                    supportSQLiteStatement.bindNull(16);
                } else {
                    supportSQLiteStatement.bindString(16, lineEntity.getZipCode());
                }
                if (lineEntity.getMaxAllowedTvApps() == null) {
                    supportSQLiteStatement.bindNull(17);
                } else {
                    supportSQLiteStatement.bindLong(17, (long) lineEntity.getMaxAllowedTvApps().intValue());
                }
                if (lineEntity.getMaxAllowedMainTvApps() != null) {
                    maxAllowedMainTvApps = lineEntity.getMaxAllowedMainTvApps();
                }
                if (maxAllowedMainTvApps == null) {
                    supportSQLiteStatement.bindNull(18);
                } else {
                    supportSQLiteStatement.bindLong(18, (long) maxAllowedMainTvApps.intValue());
                }
                supportSQLiteStatement.bindLong(19, (long) converter.booleanToInt(lineEntity.getNpvr()));
                if (lineEntity.getMsisdn() == null) {
                    supportSQLiteStatement.bindNull(20);
                } else {
                    supportSQLiteStatement.bindString(20, lineEntity.getMsisdn());
                }
                if (lineEntity.getOttId() == null) {
                    supportSQLiteStatement.bindNull(21);
                } else {
                    supportSQLiteStatement.bindString(21, lineEntity.getOttId());
                }
                if (lineEntity.getOmtId() == null) {
                    supportSQLiteStatement.bindNull(22);
                } else {
                    supportSQLiteStatement.bindString(22, lineEntity.getOmtId());
                }
                if (lineEntity.getNextTvId() == null) {
                    supportSQLiteStatement.bindNull(23);
                } else {
                    supportSQLiteStatement.bindString(23, lineEntity.getNextTvId());
                }
                // Placeholder 24 is the WHERE id, bound separately from placeholder 1 even though
                // both read getId(); with a null id no row matches and nothing is updated.
                if (lineEntity.getId() == null) {
                    supportSQLiteStatement.bindNull(24);
                } else {
                    supportSQLiteStatement.bindLong(24, lineEntity.getId().longValue());
                }
            }
        };
        // Takes login as its only argument; only rows whose login matches exactly are removed.
        this.deleteByLoginStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM vinci_line WHERE login = ?";
            }
        };
        // Has no arguments, so deleteAll can execute the acquired statement without binding
        // anything.
        this.deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM vinci_line";
            }
        };
    }

    /**
     * Empties the whole table; the Unit result only signals completion to the caller's
     * continuation.
     */
    @Override
    public Object deleteAll(Continuation continuation) {
        // The true flag marks this work as a transaction, so Room runs it on its transaction
        // executor rather than on the caller's thread, and the continuation resumes when call
        // returns.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The statement is acquired before the transaction begins and released in the
                // outer finally, so it goes back for reuse even if beginTransaction or the delete
                // throws.
                SupportSQLiteStatement statement = deleteAllStatement.acquire();
                try {
                    LineDaoImpl.this.database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        // Reached only when the delete returns normally; endTransaction in the
                        // finally then commits, and without this call it rolls the delete back.
                        LineDaoImpl.this.database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        LineDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    deleteAllStatement.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Inserts every line in the raw list within one transaction; each element is bound as a
     * VinciLineEntity by the adapter, so the list must hold only that type.
     */
    @Override
    public Object insertAll(final List lines, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                LineDaoImpl.this.database.beginTransaction();
                try {
                    // If the third of three lines conflicts, OR ABORT throws,
                    // setTransactionSuccessful is skipped and endTransaction also rolls back the
                    // first two, leaving the table as it was; an empty list commits an empty
                    // transaction.
                    LineDaoImpl.this.insertOrAbortAdapter.insert((Iterable) lines);
                    LineDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    LineDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns the number of removed rows as an Integer: 2 when two lines share the login, 0 when
     * none do.
     */
    @Override
    public Object deleteByLogin(final String login, Continuation continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Integer>() {
            @Override
            public Integer call() {
                SupportSQLiteStatement statement = deleteByLoginStatement.acquire();
                // The login is bound on every call, overwriting whatever value an earlier use left
                // on the shared statement.
                statement.bindString(1, login);
                try {
                    LineDaoImpl.this.database.beginTransaction();
                    try {
                        // The count is captured before the commit so it can be returned while
                        // endTransaction still runs in the finally.
                        Integer deletedRows = Integer.valueOf(statement.executeUpdateDelete());
                        LineDaoImpl.this.database.setTransactionSuccessful();
                        return deletedRows;
                    } finally {
                        LineDaoImpl.this.database.endTransaction();
                    }
                } finally {
                    deleteByLoginStatement.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Runs the interface's default replace logic through RoomDatabase.withTransaction, so the
     * database work it performs shares one transaction and commits only if the lambda finishes
     * without an exception.
     */
    @Override
    public Object replaceByLogin(final String login, final List lines, Continuation continuation) {
        // The lambda receives the continuation of the transaction scope and forwards it, so the
        // default logic suspends and resumes inside that transaction.
        return RoomDatabaseKt.withTransaction(this.database,
                transactionContinuation -> replaceByLoginInternal(login, lines, (Continuation) transactionContinuation),
                continuation);
    }

    /**
     * Returns a list with one entity per row whose login equals the argument, in cursor order, or
     * an empty list when no row matches.
     */
    @Override
    public Object getByLogin(final String login, Continuation continuation) {
        // The query comes from Room's shared pool sized for one argument and must be released
        // after use, which the finally block below does.
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM vinci_line WHERE login = ?", 1);
        sqlQuery.bindString(1, login);
        // The signal lets Room cancel the read when the calling coroutine is cancelled.
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        // false means no transaction is opened for this read; the Callable runs on Room's query
        // executor.
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable<List<VinciLineEntity>>() {
            @Override
            public List<VinciLineEntity> call() {
                Boolean tv;
                // The false argument means the cursor is not copied into memory first, so it stays
                // open while rows are mapped and is closed in the finally.
                Cursor query = DBUtil.query(LineDaoImpl.this.database, sqlQuery, false, null);
                try {
                    // Columns are looked up by name rather than position, so SELECT * maps
                    // correctly whatever the table's column order; a missing column throws here
                    // before any row is read.
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "login");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "type");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "operator");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "status");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "tv");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "pseudo");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "siebel_id");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "activation_date");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "original_siebel_id");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "procable_id");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "infrastructure");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "offer_type");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "login_radius");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "idur");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "zip_code");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "max_allowed_tv_apps");
                    int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "max_allowed_main_tv_apps");
                    int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "npvr");
                    int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "msisdn");
                    int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "ott_id");
                    int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "omt_id");
                    int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "nexttv_id");
                    // The capacity is preset from the row count, so the list does not need to grow
                    // while it fills.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // Starts null and is set only when the activation_date column holds a
                        // value.
                        Long activationDate = null;
                        Long id = query.isNull(columnIndexOrThrow) ? null : Long.valueOf(query.getLong(columnIndexOrThrow));
                        // login is read without an isNull check, matching the write side, which
                        // always binds a login.
                        String login = query.getString(columnIndexOrThrow2);
                        String type = query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3);
                        String operator = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                        String status = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                        // Reverses the write mapping for tv: NULL stays null, 0 becomes FALSE and
                        // any other integer becomes TRUE, so a stored 2 reads as TRUE.
                        Integer tvValue = query.isNull(columnIndexOrThrow6) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow6));
                        if (tvValue == null) {
                            tv = null;
                        } else {
                            tv = Boolean.valueOf(tvValue.intValue() != 0);
                        }
                        String pseudo = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                        String siebelId = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                        if (!query.isNull(columnIndexOrThrow9)) {
                            activationDate = Long.valueOf(query.getLong(columnIndexOrThrow9));
                        }
                        String originalSiebelId = query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10);
                        String procableId = query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11);
                        String infrastructure = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                        String offerType = query.isNull(columnIndexOrThrow13) ? null : query.getString(columnIndexOrThrow13);
                        String loginRadius = query.isNull(columnIndexOrThrow14) ? null : query.getString(columnIndexOrThrow14);
                        String idur = query.isNull(columnIndexOrThrow15) ? null : query.getString(columnIndexOrThrow15);
                        String zipCode = query.isNull(columnIndexOrThrow16) ? null : query.getString(columnIndexOrThrow16);
                        Integer maxAllowedTvApps = query.isNull(columnIndexOrThrow17) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow17));
                        Integer maxAllowedMainTvApps = query.isNull(columnIndexOrThrow18) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow18));
                        // npvr is read with getInt and no isNull check, then turned back into a
                        // boolean by the same converter the bind methods use.
                        boolean npvr = converter.intToBoolean(query.getInt(columnIndexOrThrow19));
                        // Constructor arguments follow the 23 columns in order; the last four text
                        // columns are read inline with the same NULL-to-null rule as the others.
                        arrayList.add(new VinciLineEntity(id, login, type, operator, status, tv, pseudo, siebelId, activationDate, originalSiebelId, procableId, infrastructure, offerType, loginRadius, idur, zipCode, maxAllowedTvApps, maxAllowedMainTvApps, npvr, query.isNull(columnIndexOrThrow20) ? null : query.getString(columnIndexOrThrow20), query.isNull(columnIndexOrThrow21) ? null : query.getString(columnIndexOrThrow21), query.isNull(columnIndexOrThrow22) ? null : query.getString(columnIndexOrThrow22), query.isNull(columnIndexOrThrow23) ? null : query.getString(columnIndexOrThrow23)));
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed before the query is released, so the pooled query goes
                    // back for reuse only after the cursor that used it is finished; both steps
                    // run on success and on any exception.
                    query.close();
                    sqlQuery.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns an empty list because npvr conversion goes through the converter this class holds
     * itself, so it asks the database for no converter instances.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Bridges the withTransaction lambda to LineDao.Defaults.replaceByLogin, passing this instance
     * as the DAO that the default logic operates on.
     */
    private Object replaceByLoginInternal(String login, List lines, Continuation continuation) {
        return LineDao.Defaults.replaceByLogin(this, login, lines, continuation);
    }
}
