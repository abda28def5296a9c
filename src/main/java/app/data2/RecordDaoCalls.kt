package app.data2

import app.data.ItemRepository
import app.data.RecordDao
import records.RecordEntity
import records.RecordLocalDataEntity

/*
 * The calls of the records database's DAOs under the names the repository gives them (the DAOs
 * are Java interfaces whose suspend functions return Object).
 */

/** The records whose recording id is in [recordingIds]. */
@Suppress("UNCHECKED_CAST")
suspend fun ItemRepository.getByProgramIds(recordingIds: List<String>): List<RecordEntity> =
    getByRecordingIds(recordingIds) as List<RecordEntity>

/** The record of this broadcast (diffusion) on the channel [epgId], or null. */
suspend fun ItemRepository.findByDiffusionId(diffusionId: String, epgId: String): RecordEntity? =
    getByDiffusionIdAndEpgId(diffusionId, epgId) as RecordEntity?

/** A record on the channel [epgId] whose span holds [beginTimestamp] to [endTimestamp], or null. */
suspend fun ItemRepository.findByProgram(epgId: String, beginTimestamp: Long, endTimestamp: Long): RecordEntity? =
    getByEpgId(epgId, beginTimestamp, endTimestamp) as RecordEntity?

suspend fun ItemRepository.update(vararg records: RecordEntity) {
    updateAll(arrayOf(*records))
}

/** The local data of the recording [recordingId], or null. */
suspend fun RecordDao.getById(recordingId: String): RecordLocalDataEntity? = getByEpgId(recordingId) as RecordLocalDataEntity?

/** Inserts the rows that are not stored yet: the row id of each, -1 where one was already stored. */
@Suppress("UNCHECKED_CAST")
suspend fun RecordDao.insertOrIgnore(vararg entities: RecordLocalDataEntity): List<Long> =
    insertAll(arrayOf(*entities)) as List<Long>

suspend fun RecordDao.update(vararg entities: RecordLocalDataEntity) {
    updateAll(arrayOf(*entities))
}
