/*
 * Every method goes through run, which hands its block the writable SQLite database, and reads go
 * through select, which maps each row with a lambda. Three tables share the sessionId column:
 * privacy_session for the sessions, privacy for one summary per session, and privacy_purpose for
 * the consents. Booleans are written as 1 or 0 and read back as nonzero. The batch writes and
 * deleteAll pass true to run, so each of those calls commits as a whole.
 */
package app.privacy4

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteDatabase
import privacy.PrivacyEntity
import privacy.PrivacyPurposeEntity
import privacy.PrivacyPurposeValueDbModel
import privacy.PrivacySessionEntity
import java.util.concurrent.Callable

/**
 * Room implementation of [PrivacyDao] (written by hand: no annotation processor runs). Each call
 * runs on Room's query executor, or on the calling thread inside a transaction.
 */
class PrivacyDao_Impl(private val db: RoomDatabase) : PrivacyDao {

    /**
     * With inTransaction true, the whole block runs in one transaction. Reads also get the
     * writable database, since every block receives the same handle.
     */
    private suspend fun <R> run(inTransaction: Boolean = false, block: (SupportSQLiteDatabase) -> R): R =
        CoroutinesRoom.execute(db, inTransaction, Callable { block(db.openHelper.writableDatabase) })

    /**
     * The args are bound to the ? marks in order. Every row is read with moveToNext, and use
     * closes the cursor even if row throws; no rows gives an empty list.
     */
    private fun <R> SupportSQLiteDatabase.select(sql: String, vararg args: Any?, row: (Cursor) -> R): List<R> =
        query(SimpleSQLiteQuery(sql, args)).use { c -> buildList { while (c.moveToNext()) add(row(c)) } }

    /**
     * It returns null for an SQL NULL, for the nullable text columns (pseudo, title, header,
     * footer).
     */
    private fun Cursor.str(i: Int): String? = if (isNull(i)) null else getString(i)
    private fun Cursor.bool(i: Int): Boolean? = if (isNull(i)) null else getInt(i) != 0

    /**
     * Only a row whose session has active = 1 counts. With no active session, or no such consent,
     * firstOrNull is null, and null == true gives false.
     */
    override suspend fun isConsentEnabled(typeConsent: String): Boolean = run { d ->
        d.select("SELECT p.currentValue FROM privacy_purpose p JOIN privacy_session s ON p.sessionId = s.sessionId WHERE s.active = 1 AND p.typeConsent = ?", typeConsent) { it.getInt(0) != 0 }.firstOrNull() == true
    }

    override suspend fun isConsentEnabledForSession(sessionId: String, typeConsent: String): Boolean = run { d ->
        d.select("SELECT currentValue FROM privacy_purpose WHERE sessionId = ? AND typeConsent = ?", sessionId, typeConsent) { it.getInt(0) != 0 }.firstOrNull() == true
    }

    /**
     * A session that conflicts with a stored row replaces it and is stored again as a new row. It
     * then ranks as newest in the rowid order used by getSessions and getLastSession.
     */
    override suspend fun insertSessions(sessions: List<PrivacySessionEntity>) = run(true) { d ->
        sessions.forEach {
            d.execSQL("INSERT OR REPLACE INTO privacy_session (sessionId, pseudo, type, active) VALUES (?, ?, ?, ?)", arrayOf<Any?>(it.sessionId, it.pseudo, it.type, if (it.active) 1 else 0))
        }
    }

    /**
     * The column order must match the SELECT lists of getSessions and getLastSession: sessionId,
     * pseudo, type, active.
     */
    private val sessionRow: (Cursor) -> PrivacySessionEntity = { c -> PrivacySessionEntity(c.getString(0), c.str(1), c.getString(2), c.getInt(3) != 0) }

    override suspend fun getSessions(): List<PrivacySessionEntity> = run { d ->
        d.select("SELECT sessionId, pseudo, type, active FROM privacy_session ORDER BY rowid", row = sessionRow)
    }

    /**
     * active DESC puts the active rows (1) first, and rowid DESC then takes the newest. For A
     * (inactive, rowid 1), B (active, rowid 2) and C (inactive, rowid 3) it returns B; with no
     * active row it returns C.
     */
    override suspend fun getLastSession(): PrivacySessionEntity? = run { d ->
        d.select("SELECT sessionId, pseudo, type, active FROM privacy_session ORDER BY active DESC, rowid DESC LIMIT 1", row = sessionRow).firstOrNull()
    }

    /**
     * It deletes only the sessions; summaries and consents stay.
     */
    override suspend fun clearSessions() = run { d -> d.execSQL("DELETE FROM privacy_session") }

    /**
     * The timestamp stored here is what getLastCheckFor returns for the session.
     */
    override suspend fun insertSession(summary: PrivacyEntity) = run { d ->
        d.execSQL(
            "INSERT OR REPLACE INTO privacy (sessionId, timestamp, title, header, footer, isDisplay, needCguDisplay) VALUES (?, ?, ?, ?, ?, ?, ?)",
            arrayOf<Any?>(summary.sessionId, summary.timestamp, summary.title, summary.header, summary.footer, if (summary.isDisplay) 1 else 0, if (summary.needCguDisplay) 1 else 0)
        )
    }

    override suspend fun getSession(sessionId: String): PrivacyEntity? = run { d ->
        d.select("SELECT sessionId, timestamp, title, header, footer, isDisplay, needCguDisplay FROM privacy WHERE sessionId = ?", sessionId) { c ->
            PrivacyEntity(c.getString(0), c.getLong(1), c.str(2), c.str(3), c.str(4), c.getInt(5) != 0, c.getInt(6) != 0)
        }.firstOrNull()
    }

    /**
     * It removes only the summary; the session's consents stay in privacy_purpose.
     */
    override suspend fun deleteSession(sessionId: String) = run { d -> d.execSQL("DELETE FROM privacy WHERE sessionId = ?", arrayOf<Any?>(sessionId)) }

    override suspend fun getAllSessionIds(): List<String> = run { d -> d.select("SELECT sessionId FROM privacy") { it.getString(0) } }

    override suspend fun getLastCheckFor(sessionId: String): Long? = run { d ->
        d.select("SELECT timestamp FROM privacy WHERE sessionId = ?", sessionId) { it.getLong(0) }.firstOrNull()
    }

    override suspend fun clearEntities() = run { d -> d.execSQL("DELETE FROM privacy") }

    override suspend fun insertPurposes(purposes: List<PrivacyPurposeEntity>) = run(true) { d ->
        purposes.forEach {
            // A null isConsentExpired is stored as NULL, not 0.
            d.execSQL(
                "INSERT OR REPLACE INTO privacy_purpose (sessionId, typeConsent, currentValue, label, question, shortQuestion, longQuestion, about, defaultValue, lastModificationDate, isConsentExpired) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any?>(it.sessionId, it.typeConsent, if (it.currentValue) 1 else 0, it.label, it.question, it.shortQuestion, it.longQuestion, it.about,
                    if (it.defaultValue) 1 else 0, it.lastModificationDate, it.isConsentExpired?.let { e -> if (e) 1 else 0 })
            )
        }
    }

    /**
     * INSERT OR IGNORE creates the row, with only these three columns, when the session has no
     * such consent. The UPDATE then sets the value whether the row is new or old, so a stored row
     * keeps its label and questions. For example, a stored row (S, x, 0, label L) given true skips
     * the insert, becomes 1 and keeps L.
     */
    override suspend fun insertPurposeValues(values: List<PrivacyPurposeValueDbModel>) = run(true) { d ->
        values.forEach {
            val value = if (it.currentValue) 1 else 0
            d.execSQL("INSERT OR IGNORE INTO privacy_purpose (sessionId, typeConsent, currentValue) VALUES (?, ?, ?)", arrayOf<Any?>(it.sessionId, it.typeConsent, value))
            d.execSQL("UPDATE privacy_purpose SET currentValue = ? WHERE sessionId = ? AND typeConsent = ?", arrayOf<Any?>(value, it.sessionId, it.typeConsent))
        }
    }

    override suspend fun getPurposeValues(sessionId: String): List<PrivacyPurposeValueDbModel> = run { d ->
        d.select("SELECT sessionId, typeConsent, currentValue FROM privacy_purpose WHERE sessionId = ?", sessionId) { c ->
            PrivacyPurposeValueDbModel(c.getString(0), c.getString(1), c.getInt(2) != 0)
        }
    }

    override suspend fun deleteConsents(sessionId: String) = run { d -> d.execSQL("DELETE FROM privacy_purpose WHERE sessionId = ?", arrayOf<Any?>(sessionId)) }

    override suspend fun clearConsents() = run { d -> d.execSQL("DELETE FROM privacy_purpose") }

    /**
     * In one transaction, a failure leaves all three tables as they were.
     */
    override suspend fun deleteAll() = run(true) { d ->
        d.execSQL("DELETE FROM privacy_purpose")
        d.execSQL("DELETE FROM privacy")
        d.execSQL("DELETE FROM privacy_session")
    }
}
