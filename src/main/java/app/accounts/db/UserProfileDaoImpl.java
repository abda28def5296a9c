/*
 * Persists user profiles in the vinci_user_profiles table through Room, with the logins and
 * suggested_logins lists stored as single strings. A StringListConverter turns those lists into
 * text when binding and back into lists when reading, so both directions depend on the same
 * format. Writes go through CoroutinesRoom.execute with the transaction flag, then an explicit
 * begin, success mark and end, while getByLogin reads without a transaction and returns at most
 * one profile. The untyped insert of the interface forwards to insertAll, which writes the whole
 * array in one transaction.
 */
package app.accounts.db;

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

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import app.store.entity.VinciUserProfilesEntity;

import com.dalrera.android.tv.authent.database.converter.StringListConverter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class UserProfileDaoImpl implements UserProfileDao {
    private final RoomDatabase db;
    /**
     * A single converter is shared by every adapter and query here; whatever listToString writes
     * is what stringToList must parse back.
     */
    private final StringListConverter converter = new StringListConverter();
    private final EntityInsertionAdapter<VinciUserProfilesEntity> __insertionAdapterOfUserProfilesEntity;
    private final EntityDeletionOrUpdateAdapter<VinciUserProfilesEntity> __deletionAdapterOfUserProfilesEntity;
    private final EntityDeletionOrUpdateAdapter<VinciUserProfilesEntity> __updateAdapterOfUserProfilesEntity;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByLogin;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public UserProfileDaoImpl(RoomDatabase __db) {
        this.db = __db;
        // If a row with the same key already exists, INSERT OR REPLACE removes it first and
        // inserts this one, so a repeated insert keeps the later values.
        this.__insertionAdapterOfUserProfilesEntity = new EntityInsertionAdapter<VinciUserProfilesEntity>(__db) {
            @Override
            protected void bind(SupportSQLiteStatement statement, VinciUserProfilesEntity value) {
                statement.bindString(1, value.getLogin());

                // ascId is the only field that may be null. login and both converted lists go
                // through bindString, which does not accept null.
                if (value.getAscId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getAscId());
                }

                statement.bindString(3, UserProfileDaoImpl.this.converter.listToString(value.getLogins()));
                statement.bindString(4, UserProfileDaoImpl.this.converter.listToString(value.getSuggestedLogins()));
            }

            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `vinci_user_profiles` (`login`,`asc_id`,`logins`,`suggested_logins`) VALUES (?,?,?,?)";
            }
        };
        this.__deletionAdapterOfUserProfilesEntity = new EntityDeletionOrUpdateAdapter<VinciUserProfilesEntity>(__db) {
            @Override
            protected void bind(SupportSQLiteStatement statement, VinciUserProfilesEntity value) {
                // Only login is bound, so deletion matches by login alone and ignores the other
                // fields of the given profile.
                statement.bindString(1, value.getLogin());
            }

            @Override
            protected String createQuery() {
                return "DELETE FROM `vinci_user_profiles` WHERE `login` = ?";
            }
        };
        this.__updateAdapterOfUserProfilesEntity = new EntityDeletionOrUpdateAdapter<VinciUserProfilesEntity>(__db) {
            @Override
            protected void bind(SupportSQLiteStatement statement, VinciUserProfilesEntity value) {
                statement.bindString(1, value.getLogin());

                if (value.getAscId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getAscId());
                }

                statement.bindString(3, UserProfileDaoImpl.this.converter.listToString(value.getLogins()));
                statement.bindString(4, UserProfileDaoImpl.this.converter.listToString(value.getSuggestedLogins()));
                // Parameter 5 repeats login as the WHERE key, so an update keeps the login and
                // rewrites the other three columns. A profile with no stored row changes zero
                // rows.
                statement.bindString(5, value.getLogin());
            }

            @Override
            protected String createQuery() {
                return "UPDATE OR ABORT `vinci_user_profiles` SET `login` = ?,`asc_id` = ?,`logins` = ?,`suggested_logins` = ? WHERE `login` = ?";
            }
        };
        this.__preparedStmtOfDeleteByLogin = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM vinci_user_profiles WHERE login = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM vinci_user_profiles";
                return _query;
            }
        };
    }

    /**
     * Not declared by the interface; insert reaches it after casting the array.
     */
    public Object insertAll(final VinciUserProfilesEntity[] profiles, Continuation continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Every profile is written inside one transaction. If any insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls back the rows
                // already written: for three profiles with a failure on the second, none remain.
                UserProfileDaoImpl.this.db.beginTransaction();

                Unit result;
                try {
                    UserProfileDaoImpl.this.__insertionAdapterOfUserProfilesEntity.insert(profiles);
                    UserProfileDaoImpl.this.db.setTransactionSuccessful();
                    result = Unit.INSTANCE;
                } finally {
                    UserProfileDaoImpl.this.db.endTransaction();
                }

                return result;
            }
        }, continuation);
    }

    // Untyped entry point of the base DAO, forwarded to the typed insert.
    @Override
    public Object insert(Object[] items, Continuation continuation) {
        // The cast needs an array whose runtime type is VinciUserProfilesEntity[]. A plain Object[]
        // throws ClassCastException even if every element is a profile.
        return insertAll((VinciUserProfilesEntity[]) items, continuation);
    }

    @Override
    public Object deleteAll(Continuation continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Acquired outside the try that releases it, so a failed acquire leaves nothing to
                // release.
                SupportSQLiteStatement _stmt = UserProfileDaoImpl.this.__preparedStmtOfDeleteAll.acquire();

                Unit result;
                try {
                    UserProfileDaoImpl.this.db.beginTransaction();

                    try {
                        // The deleted-row count is dropped; callers only learn that the DELETE
                        // committed.
                        _stmt.executeUpdateDelete();
                        UserProfileDaoImpl.this.db.setTransactionSuccessful();
                        result = Unit.INSTANCE;
                    } finally {
                        UserProfileDaoImpl.this.db.endTransaction();
                    }

                    return result;
                } finally {
                    UserProfileDaoImpl.this.__preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getByLogin(final String login, Continuation continuation) {
        // One argument slot for the login. The pooled query is released in the finally below,
        // after the cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM vinci_user_profiles WHERE login = ?", 1);
        _statement.bindString(1, login);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable<VinciUserProfilesEntity>() {
            @Override
            public VinciUserProfilesEntity call() throws Exception {
                Cursor _cursor = DBUtil.query(UserProfileDaoImpl.this.db, _statement, false, (CancellationSignal) null);

                VinciUserProfilesEntity profile;
                try {
                    int _cursorIndexOfLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "login");
                    int _cursorIndexOfAscId = CursorUtil.getColumnIndexOrThrow(_cursor, "asc_id");
                    int _cursorIndexOfLogins = CursorUtil.getColumnIndexOrThrow(_cursor, "logins");
                    int _cursorIndexOfSuggestedLogins = CursorUtil.getColumnIndexOrThrow(_cursor, "suggested_logins");
                    VinciUserProfilesEntity _result;
                    // Only the first row is read, and any further rows are ignored. An empty
                    // result yields null instead of a profile.
                    if (_cursor.moveToFirst()) {
                        String _tmpLogin = _cursor.getString(_cursorIndexOfLogin);
                        String _tmpAscId;
                        if (_cursor.isNull(_cursorIndexOfAscId)) {
                            _tmpAscId = null;
                        } else {
                            _tmpAscId = _cursor.getString(_cursorIndexOfAscId);
                        }

                        // _tmp is reused for both list columns; each stored string is decoded by
                        // stringToList before the next one is read.
                        String _tmp = _cursor.getString(_cursorIndexOfLogins);
                        List _tmpLogins = UserProfileDaoImpl.this.converter.stringToList(_tmp);
                        _tmp = _cursor.getString(_cursorIndexOfSuggestedLogins);
                        List _tmpSuggestedLogins = UserProfileDaoImpl.this.converter.stringToList(_tmp);
                        _result = new VinciUserProfilesEntity(_tmpLogin, _tmpAscId, _tmpLogins, _tmpSuggestedLogins);
                    } else {
                        _result = null;
                    }

                    profile = _result;
                } finally {
                    // Cursor and query are released on every path, including when
                    // getColumnIndexOrThrow throws for a missing column.
                    _cursor.close();
                    _statement.release();
                }

                return profile;
            }
        }, continuation);
    }

    /**
     * Returns the shared immutable empty list from Collections; callers cannot add to it.
     */
    public static List emptyConverterList() {
        return Collections.emptyList();
    }
}
