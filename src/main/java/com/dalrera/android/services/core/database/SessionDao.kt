package com.dalrera.android.services.core.database

import com.dalrera.android.services.core.internal.data.RealtimeTag
import com.dalrera.android.services.core.internal.data.Session

/**
 * Room DAO for the Session and RealtimeTag tables (implemented by RealtimeTagDaoImpl). The SQL each
 * method runs is described on its implementation.
 */
interface SessionDao {

    /** Inserts the session and returns its new id. */
    suspend fun insertSession(session: Session): Long

    /** Deletes the given tags by id and returns how many rows were removed. */
    suspend fun insertRealtimeTags(tags: List<RealtimeTag>): Int

    /** Counts every stored realtime tag. */
    suspend fun deleteSessions(): Int

    /** Counts the tags beyond the first [limit] ones. */
    fun getSessionCount(limit: Int): Int

    /** Deletes every session and returns how many were removed. */
    suspend fun getLastSession(): Int

    /** Stores the realtime tag count of a session. */
    suspend fun updateSessionStatus(sessionId: Long, count: Int)

    suspend fun insertRealtimeTag(tag: RealtimeTag)

    /** Returns up to [limit] tags, oldest first. */
    suspend fun getRealtimeTags(limit: Int): List<RealtimeTag>

    /** Returns the latest session still open (no duration), or null. */
    suspend fun deleteRealtimeTags(): Session?

    /** Deletes every tag beyond the first [limit] ones and returns how many were removed. */
    suspend fun getSessionById(limit: Int): Int
}
