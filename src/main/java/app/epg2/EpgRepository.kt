/*
 * Reads a broadcast schedule from an SQLite file kept in the app's files directory, and swaps that
 * file for a newly supplied one. Public suspend methods take the shared mutex and build a raw SQL
 * string with one of the query builders. They pass it to queryList or queryFirstBroadcast, which
 * get the cached handle from openDatabase and map each row through readBroadcast. The table stores
 * times in seconds while callers use milliseconds, so values are divided by 1000 going in and
 * multiplied coming out. A failed query deletes the file, so reads return empty or null until
 * replaceDatabaseFrom installs another.
 */
package app.epg2

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.diagnostics.AnalyticsLogger
import app.theme2.StyleIds
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import program.ProgramEntity
import thematic.ThematicRepository
import java.io.File
import java.util.Calendar

/**
 * One database handle is cached in a field and guarded by one mutex. The public suspend methods
 * lock it, while the private helpers expect the caller to hold it already. The callback is only
 * read for its catalog when logging, and serviceNamePrefix only forms an analytics event name.
 */
class EpgRepository(
    private val context: Context,
    private val callback: ThematicRepository,
    private val serviceNamePrefix: String
) {
    companion object {
        private val logger: Logger = LoggerFactory.getLogger(EpgRepository::class.java)

        /**
         * Inlines a value as an SQL literal. A value made only of digits goes in bare, so "42"
         * stays 42. Anything else is quoted by sqlEscapeString, which doubles inner quotes, so
         * O'Neil becomes 'O''Neil'.
         */
        private fun sqlValue(value: String): String =
            if (value.isNotEmpty() && value.all { it in '0'..'9' }) value
            else DatabaseUtils.sqlEscapeString(value)

        /**
         * Returns the epoch milliseconds for the given hour and minute on the calendar day of
         * time, in the default time zone, with seconds and milliseconds zeroed. Calendar is
         * lenient by default, so hour 24 rolls over to 00:00 of the next day.
         */
        private fun atTime(time: Long, hour: Int, minute: Int = 0): Long {
            val calendar = Calendar.getInstance().apply { timeInMillis = time }
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.timeInMillis
        }
    }

    /**
     * Null until first opened, and reset to null whenever the file is closed and deleted;
     * openDatabase reopens it if it was closed.
     */
    private var database: SQLiteDatabase? = null
    /**
     * The kotlinx Mutex is not reentrant, so code already holding it must call the private
     * helpers, never the public methods, or it will suspend forever.
     */
    private val mutex = Mutex()

    /**
     * Collects every row the query returns, skipping rows that readBroadcast cannot map. If the
     * file is missing, openDatabase yields null and the result is simply an empty list.
     */
    private suspend fun queryList(query: String): List<ProgramEntity> =
        withContext(Dispatchers.IO) {
            val result = ArrayList<ProgramEntity>()
            val start = System.currentTimeMillis()
            openDatabase()?.let { db ->
                try {
                    val cursor = db.rawQuery(query, null)
                    try {
                        while (cursor.moveToNext()) {
                            val item = readBroadcast(cursor)
                            if (item != null) result.add(item)
                        }
                    } catch (_: Exception) {
                        // rows read so far are kept
                    } finally { cursor.close() }
                } catch (ex: Exception) {
                    // An error from rawQuery itself drops the file, so the next call finds no
                    // database and returns empty instead of failing again.
                    closeAndDeleteDatabase()
                    AnalyticsLogger.logError(callback.catalog, context.getString(StyleIds.errorEpgQuery), exception = ex)
                }
            }
            result
        }

    /**
     * All broadcasts of one programme on one channel, oldest first. The column list and its order
     * must match the indexes read in readBroadcast.
     */
    private fun buildBroadcastByPlurimediaIdQuery(plurimediaId: String, channelId: String): String =
        StringBuffer()
            .append("SELECT DISTINCT BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, ")
            .append("PictureWithTitle, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
            .append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, ")
            .append("OptaId, OptaSdApiId, Genre ")
            .append("FROM broadcasts WHERE ")
            .append("PlurimediaId=${sqlValue(plurimediaId)} ")
            .append("AND ")
            .append("ChannelId=${sqlValue(channelId)} ")
            .append("ORDER BY StartDate ")
            .toString()

    /**
     * Selects broadcasts overlapping the window, not only those inside it. With a window of 100 to
     * 200 seconds, a broadcast from 50 to 120 and one from 190 to 300 both match.
     */
    private fun buildChannelRangeQuery(channelId: String, startSec: Long, endSec: Long): String =
        StringBuffer()
            .append("SELECT DISTINCT BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, ")
            .append("PictureWithTitle, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
            .append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, ")
            .append("OptaId, OptaSdApiId, Genre ")
            .append("FROM broadcasts WHERE ")
            .append("ChannelId=${sqlValue(channelId)} ")
            .append("AND ")
            .append("StartDate<=$endSec AND EndDate>=$startSec ")
            .append("ORDER BY StartDate ")
            .toString()

    /**
     * Unlike the overlap query, this keeps only broadcasts whose start falls inside the window,
     * both ends included. An optional minimum length in seconds and an optional row limit can be
     * added.
     */
    private fun buildRangeQuery(
        channelId: String,
        startSec: Long,
        endSec: Long,
        minDuration: Long,
        limit: Int?
    ): String =
        StringBuffer()
            .append("SELECT DISTINCT BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, ")
            .append("PictureWithTitle, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
            .append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, ")
            .append("OptaId, OptaSdApiId, Genre ")
            .append("FROM broadcasts WHERE ")
            .append("ChannelId=${sqlValue(channelId)} ")
            .append("AND ")
            .append("StartDate>=$startSec AND StartDate<=$endSec ")
            .apply {
                // A zero or negative minDuration adds no length filter at all.
                if (minDuration > 0L) {
                    append("AND ")
                    append("(EndDate-StartDate)>=$minDuration ")
                }
            }
            .append("ORDER BY StartDate ")
            .apply {
                // A null limit returns every matching row.
                if (limit != null) {
                    append("LIMIT $limit")
                }
            }
            .toString()

    /**
     * Gathers the broadcast running at centerSec plus up to after broadcasts starting at or after
     * it and up to before broadcasts ending at or before it. The rows are merged by BroadcastId
     * and sorted by start. With before 2 and after 3, at most six rows come back, fewer where the
     * sets overlap.
     */
    private fun buildAroundQuery(
        channelId: String,
        centerSec: Long,
        before: Int,
        after: Int
    ): String =
        StringBuilder()
            .append("SELECT DISTINCT BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, ")
            .append("PictureWithTitle, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
            .append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, ")
            .append("OptaId, OptaSdApiId, Genre ")
            .append("FROM broadcasts WHERE ")
            .append("ChannelId=${sqlValue(channelId)} ")
            .append("AND ")
            .append("(")
            .apply {
                // A broadcast that starts exactly at centerSec is both the running one and the
                // first after one, so it appears once.
                if (after > 0) {
                    append("BroadcastId IN ")
                    append("(")
                    append(buildColumnAfterQuery("BroadcastId", channelId, centerSec, after))
                    append(") ")
                    append("OR ")
                }
            }
            .append("BroadcastId = ")
            .append("(")
            .append("SELECT BroadcastId FROM broadcasts WHERE ")
            .append("ChannelId=${sqlValue(channelId)} ")
            .append("AND ")
            .append("StartDate<=$centerSec ")
            .append("AND ")
            .append("EndDate>=$centerSec ")
            .append(") ")
            .apply {
                // The before subquery takes the latest-starting matches through its descending
                // order, and the outer ORDER BY then puts them back in ascending order.
                if (before > 0) {
                    append("OR ")
                    append("BroadcastId IN ")
                    append("(")
                    append(buildColumnBeforeQuery("BroadcastId", channelId, centerSec, before))
                    append(") ")
                }
            }
            .append(")")
            .append("ORDER BY StartDate ")
            .toString()

    /**
     * Returns null when the file is absent, without creating it. Otherwise it reuses the cached
     * handle, or opens the file read-write when there is no handle or it was closed.
     */
    private suspend fun openDatabase(): SQLiteDatabase? =
        withContext(Dispatchers.IO) {
            var db: SQLiteDatabase? = null
            try {
                if (databaseExists()) {
                    if (database != null) {
                        if (database?.isOpen == false)
                            database = SQLiteDatabase.openDatabase(buildDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE)
                    } else
                        database = SQLiteDatabase.openDatabase(buildDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE)
                    db = database
                }
            } catch (ex: Exception) {
                // An open failure is only logged when the file is still present, so a missing
                // database stays silent.
                if (databaseExists()) AnalyticsLogger.logError(callback.catalog, context.getString(StyleIds.errorEpgOpen), exception = ex)
            }
            db
        }

    private fun buildDatabasePath(): String =
        context.filesDir.toString() + File.separator + "epgdb.sqlite"

    /**
     * Used after failed reads, failed updates and explicit clears. Once this runs, databaseExists
     * is false and every read returns empty until a new file is installed.
     */
    private fun closeAndDeleteDatabase() {
        if (database?.isOpen == true)
            database?.close()
        val file = File(buildDatabasePath())
        if (file.exists()) file.delete()
        database = null
    }

    /**
     * Lists column values of up to limit broadcasts starting at or after timeSec, earliest first.
     * It is used both as a subquery and, with a full column list, as a row query.
     */
    private fun buildColumnAfterQuery(
        column: String,
        channelId: String,
        timeSec: Long,
        limit: Int
    ): String =
        StringBuffer()
            .append("SELECT $column FROM broadcasts WHERE ")
            .append("ChannelId=${sqlValue(channelId)} ")
            .append("AND ")
            .append("StartDate>=$timeSec ")
            .append("ORDER BY StartDate LIMIT $limit")
            .toString()

    /**
     * Matches broadcasts that end at or before timeSec and returns the limit latest-starting ones,
     * newest first. Callers that need chronological order reverse or re-sort them.
     */
    private fun buildColumnBeforeQuery(
        column: String,
        channelId: String,
        timeSec: Long,
        limit: Int
    ): String =
        StringBuffer()
            .append("SELECT $column FROM broadcasts WHERE ")
            .append("ChannelId=${sqlValue(channelId)} ")
            .append("AND ")
            .append("EndDate<=$timeSec ")
            .append("ORDER BY StartDate DESC LIMIT $limit")
            .toString()

    // prime-time broadcast, else one of 30+ minutes starting 20:30-21:30, else the one running at 21:00
    private suspend fun getCurrentBroadcasts(channelId: String, timeMs: Long): ProgramEntity? {
        // The day is taken from timeMs, and every boundary is converted to seconds to match the
        // table.
        val primeTimeStart = atTime(timeMs, 20) / 1000L
        val primeTimeEnd = atTime(timeMs, 21) / 1000L
        // Hour 24 becomes midnight at the end of the day, so the prime-time search covers 20:00
        // until midnight.
        val backupStart = atTime(timeMs, 24) / 1000L
        val backupPrime = atTime(timeMs, 20, 30) / 1000L
        val backupFinish = atTime(timeMs, 21, 30) / 1000L
        val result =
            queryFirstBroadcast(buildPrimeTimeQuery(channelId, primeTimeStart, backupStart))
                ?: queryFirstBroadcast(buildRangeQuery(channelId, backupPrime, backupFinish, 1800, 1))
                ?: queryFirstBroadcast(buildCurrentBroadcastQuery(channelId, primeTimeEnd))
        return result
    }

    /**
     * Finds the earliest broadcast flagged IsPrimeTime1 that overlaps the window. A flagged show
     * running from 19:30 to 20:45 still matches a window from 20:00 to midnight.
     */
    private fun buildPrimeTimeQuery(channelId: String, startSec: Long, endSec: Long): String =
        StringBuffer()
            .append("SELECT DISTINCT BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, ")
            .append("PictureWithTitle, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
            .append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, ")
            .append("OptaId, OptaSdApiId, Genre ")
            .append("FROM broadcasts WHERE ")
            .append("ChannelId=${sqlValue(channelId)} ")
            .append("AND ")
            .append("StartDate<=$endSec AND EndDate>=$startSec ")
            .append("AND ")
            .append("IsPrimeTime1=1")
            .append(" ")
            .append("ORDER BY StartDate LIMIT 1")
            .toString()

    /**
     * Walks every returned row and keeps the last one that maps. With the LIMIT 1 queries that is
     * the only row. With the current-broadcast query it is the latest-starting broadcast covering
     * the instant.
     */
    private suspend fun queryFirstBroadcast(query: String): ProgramEntity? =
        withContext(Dispatchers.IO) {
            var result: ProgramEntity? = null
            val start = System.currentTimeMillis()
            openDatabase()?.let { db ->
                try {
                    val cursor: Cursor = db.rawQuery(query, null)
                    try {
                        while (cursor.moveToNext()) {
                            readBroadcast(cursor)?.let { result = it }
                        }
                    } catch (_: Exception) {
                        // the last row read so far is kept
                    } finally { cursor.close() }
                } catch (ex: Exception) {
                    closeAndDeleteDatabase()
                    AnalyticsLogger.logError(callback.catalog, context.getString(StyleIds.errorEpgQuery), exception = ex)
                }
            }
            result
        }

    /**
     * Both bounds are inclusive, so at a boundary second both the ending broadcast and the
     * starting one match.
     */
    private fun buildCurrentBroadcastQuery(channelId: String, timeSec: Long): String =
        StringBuffer()
            .append("SELECT DISTINCT BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, ")
            .append("PictureWithTitle, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, ")
            .append("MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, ")
            .append("OptaId, OptaSdApiId, Genre ")
            .append("FROM broadcasts WHERE ")
            .append("ChannelId=${sqlValue(channelId)} ")
            .append("AND ")
            .append("StartDate<=$timeSec AND EndDate>=$timeSec ")
            .append("ORDER BY StartDate ")
            .toString()

    /**
     * Maps a row by column position, so every SELECT read here must list these 26 columns in this
     * order. Start and end are turned from seconds into milliseconds, and integer flags count as
     * true only when equal to 1. Any error while reading returns null, and the callers then skip
     * the row.
     */
    private fun readBroadcast(cursor: Cursor): ProgramEntity? =
        try {
            ProgramEntity(
                cursor.getString(0),
                cursor.getString(1),
                cursor.getString(2),
                cursor.getLong(3) * 1000L,
                cursor.getLong(4) * 1000L,
                cursor.getString(5),
                cursor.getString(6),
                cursor.getString(7),
                cursor.getString(8),
                cursor.getInt(9) == 1,
                cursor.getInt(10) == 1,
                cursor.getString(11),
                cursor.getInt(12) == 1,
                cursor.getString(13),
                cursor.getInt(14),
                cursor.getInt(15),
                cursor.getInt(16),
                cursor.getString(17),
                cursor.getString(18),
                cursor.getString(19),
                cursor.getString(20),
                cursor.getString(21),
                cursor.getInt(22) == 1,
                cursor.getString(23),
                cursor.getString(24),
                cursor.getString(25)
            )
        } catch (_: Exception) {
            null
        }

    /**
     * Returns every broadcast overlapping the range. Milliseconds are cut to whole seconds, so
     * 1999 ms becomes 1 s. A blank channel returns empty without touching the database.
     */
    suspend fun getBroadcastsBetween(channelId: String, startMs: Long, endMs: Long): List<ProgramEntity> {
        if (channelId.isBlank()) return emptyList()
        mutex.withLock {
            return queryList(buildChannelRangeQuery(channelId, startMs / 1000L, endMs / 1000L))
        }
    }

    /**
     * A blank channelId is not checked here, so it is still quoted into the query and simply
     * matches its own value.
     */
    suspend fun getBroadcastsByPlurimediaId(plurimediaId: String, channelId: String): List<ProgramEntity> {
        if (plurimediaId.isBlank()) return emptyList()
        mutex.withLock {
            return queryList(buildBroadcastByPlurimediaIdQuery(plurimediaId, channelId))
        }
    }

    /**
     * Same guard and time conversion as getBroadcastsBetween, centred on one instant and passed to
     * buildAroundQuery.
     */
    suspend fun getBroadcastsAround(
        channelId: String,
        centerMs: Long,
        before: Int,
        after: Int
    ): List<ProgramEntity> {
        if (channelId.isBlank()) return emptyList()
        mutex.withLock {
            return queryList(buildAroundQuery(channelId, centerMs / 1000L, before, after))
        }
    }

    /**
     * Holds the mutex for the whole swap so no read sees a half-replaced file. The old handle is
     * closed and its file deleted before the new file is moved in. Returns true only when the new
     * file opens and the final probe query succeeds.
     */
    suspend fun replaceDatabaseFrom(path: String): Boolean =
        withContext(Dispatchers.IO) {
            mutex.withLock {
                val file = File(buildDatabasePath())
                if (database?.isOpen == true)
                    database?.close()
                database = null
                if (file.exists()) file.delete()
                // If the rename fails, no file is left, openDatabase returns null, and the method
                // returns false.
                File(path).renameTo(file)
                var replaced = false
                openDatabase()?.let { db ->
                    // add the columns missing from older database files
                    try { db.execSQL("ALTER TABLE broadcasts ADD COLUMN EventName TEXT") } catch (_: Exception) {}
                    // Each ALTER throws when the column is already there, and that error is
                    // ignored, so running these again on a current file is harmless.
                    try { db.execSQL("ALTER TABLE broadcasts ADD COLUMN EventPlace TEXT") } catch (_: Exception) {}
                    try { db.execSQL("ALTER TABLE broadcasts ADD COLUMN EventDate TEXT") } catch (_: Exception) {}
                    try { db.execSQL("ALTER TABLE broadcasts ADD COLUMN ChampionshipName TEXT") } catch (_: Exception) {}
                    try { db.execSQL("ALTER TABLE broadcasts ADD COLUMN ChampionshipRound TEXT") } catch (_: Exception) {}
                    try { db.execSQL("ALTER TABLE broadcasts ADD COLUMN IsMultiplexable boolean") } catch (_: Exception) {}
                    try { db.execSQL("ALTER TABLE broadcasts ADD COLUMN OptaId TEXT") } catch (_: Exception) {}
                    try { db.execSQL("ALTER TABLE broadcasts ADD COLUMN OptaSdApiId TEXT") } catch (_: Exception) {}
                    try { db.execSQL("ALTER TABLE broadcasts ADD COLUMN Genre TEXT") } catch (_: Exception) {}
                    try {
                        // An empty or unreadable count does not reject the file; it is only
                        // reported as an analytics event.
                        val cursor = db.rawQuery("SELECT count(*) FROM broadcasts", null)
                        val count: Int? = try {
                            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) else null
                        } catch (_: Exception) { null } finally { cursor.close() }
                        if (count == null || count <= 0) {
                            AnalyticsLogger.logTypedEvent(
                                callback.catalog,
                                "data_${serviceNamePrefix}_epg_version_v1",
                                "no_program"
                            )
                        }
                        // Selecting all 26 columns proves the schema matches what readBroadcast
                        // expects. An error here goes to the catch below, which deletes the new
                        // file.
                        db.rawQuery(
                            "SELECT BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, " +
                                "PictureWithTitle, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, " +
                                "MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, " +
                                "OptaId, OptaSdApiId, Genre FROM broadcasts LIMIT 1",
                            null
                        ).close()
                        replaced = true
                    } catch (ex: Exception) {
                        AnalyticsLogger.logError(callback.catalog, context.getString(StyleIds.errorEpgUpdate), exception = ex)
                        // The file is logged first and then deleted, so a bad update leaves no
                        // database instead of a broken one.
                        closeAndDeleteDatabase()
                    }
                }
                replaced
            }
        }

    /**
     * Takes the lock so no read is using the handle while it is closed and the file removed.
     */
    suspend fun clearDatabase() {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                closeAndDeleteDatabase()
            }
        }
    }

    /**
     * Checks only whether the file exists, without the lock and without opening it.
     */
    fun databaseExists(): Boolean {
        val file = File(buildDatabasePath())
        return file.exists()
    }

    /**
     * Lists the distinct categories across every channel, in the order SQLite returns them.
     */
    suspend fun getCategories(): List<String> =
        withContext(Dispatchers.IO) {
            val list = ArrayList<String>()
            mutex.withLock {
                openDatabase()?.let { db ->
                    try {
                        val cursor = db.rawQuery("select distinct Category from broadcasts", null)
                        try {
                            while (cursor.moveToNext()) {
                                val value = cursor.getString(0)
                                // TextUtils.isEmpty drops both null and empty categories.
                                if (!TextUtils.isEmpty(value)) list.add(value)
                            }
                        } catch (_: Exception) {
                            // categories read so far are kept
                        } finally { cursor.close() }
                    } catch (ex: Exception) {
                        closeAndDeleteDatabase()
                        AnalyticsLogger.logError(callback.catalog, context.getString(StyleIds.errorEpgQuery), exception = ex)
                    }
                }
            }
            list
        }

    /**
     * Builds a schedule around the broadcast that getCurrentBroadcasts picks for the evening of
     * timeMs's day, not around the instant itself. If no broadcast is found, the list is returned
     * empty.
     */
    suspend fun getScheduleAround(
        channelId: String,
        timeMs: Long,
        before: Int,
        after: Int
    ): List<ProgramEntity> {
        val list = ArrayList<ProgramEntity>()
        if (channelId.isBlank()) return list
        mutex.withLock {
            // The private helper is called so the lock already held is not taken twice.
            val current = getCurrentBroadcasts(channelId, timeMs)
            if (current == null) return list
            // This is anchored on current's start, so only broadcasts ending by then are taken.
            // They arrive newest first and are reversed into chronological order.
            list.addAll(queryList(
                buildColumnBeforeQuery(
                    "BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, " +
                        "PictureWithTitle, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, " +
                        "MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, " +
                        "OptaId, OptaSdApiId, Genre",
                    channelId, current.startDate / 1000L, before
                )
            ).asReversed())
            // The anchor sits between the earlier and later broadcasts, so the list stays in start
            // order.
            list.add(current)
            // This is anchored on current's end, so only broadcasts starting at or after it are
            // taken, up to after of them, earliest first.
            list.addAll(queryList(
                buildColumnAfterQuery(
                    "BroadcastId, PlurimediaId, ChannelId, StartDate, EndDate, Title, Category, Picture, " +
                        "PictureWithTitle, IsPrimeTime1, IsLive, NextBroadcastId, IsRestartable, SubTitle, SeasonNumber, EpisodeNumber, " +
                        "MoralityLevel, EventName, EventPlace, EventDate, ChampionshipName, ChampionshipRound, IsMultiplexable, " +
                        "OptaId, OptaSdApiId, Genre",
                    channelId, current.endDate / 1000L, after
                )
            ))
            return list
        }
    }

    /**
     * Returns the latest-starting broadcast that covers timeMs, or null for a blank channel or
     * when nothing matches.
     */
    suspend fun getCurrentBroadcast(channelId: String, timeMs: Long): ProgramEntity? {
        if (channelId.isBlank()) return null
        mutex.withLock {
            return queryFirstBroadcast(buildCurrentBroadcastQuery(channelId, timeMs / 1000L))
        }
    }
}
