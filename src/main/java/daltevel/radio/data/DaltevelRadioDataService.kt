/*
 * Serves radio lists from a Room cache and refreshes that cache from a remote repository at most
 * once a day. Every read path first calls refreshRadios, except touchRadio and clearCache.
 * observeRadios starts that refresh in the background and returns LiveData at once. refreshRadios
 * holds a mutex and checks the timestamp on the feature row kept by the radio DAO. When the cache
 * is stale, it replaces the radio rows kept by the stream DAO in one transaction and carries over
 * each radio's last-listening time.
 */
package daltevel.radio.data

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.room.withTransaction
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.radio.database.RadioDatabase
import com.dalrera.android.tv.radio.model.Radio
import com.dalrera.android.tv.radio.model.RadioStream
import com.dalrera.android.tv.radio.ws.model.DaltevelRadioWsModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory
import radio.RadioRepository
import radio.data.RadioDataCallback
import radio.data.RadioDataService
import storage.RadioEntity
import storage.RadioStreamEntity

private val logger = LoggerFactory.getLogger(DaltevelRadioDataService::class.java)

internal class DaltevelRadioDataService(
    context: Context,
    config: DaltevelRadioDataServiceConfig,
    callback: RadioDataCallback
):
    RadioDataService {

    private val database = RadioDatabase.getInstance(context)
    private val remoteDataSource = RadioRepository(config, callback)
    private val mutex = Mutex()

    override fun observeRadios(): LiveData<List<Radio>> {
        // This scope is tied to no lifecycle, so the refresh keeps running after the caller goes
        // away; the returned LiveData shows cached rows first and the refreshed rows once the
        // table is rewritten.
        CoroutineScope(Dispatchers.IO).launch {
            refreshRadios()
        }
        return database.streamDao().observeAll().map(::convertRadioEntities)
    }

    override suspend fun getRadios(): List<Radio> {
        refreshRadios()
        return database.streamDao().getAll().map { it.toRadio() }
    }

    override suspend fun loadRadios(): List<Radio> {
        refreshRadios()
        // Same refresh as getRadios, but rows come back ordered by the DAO's recent-listening
        // query.
        return database.streamDao().getAllByRecentListening().map { it.toRadio() }
    }

    override suspend fun touchRadio(id: String) {
        // An unknown id matches no row, so nothing is written and no error is raised.
        database.streamDao().getById(id)?.let {
            it.lastListening = System.currentTimeMillis()
            database.streamDao().update(it)
        }
    }

    override suspend fun clearCache() {
        // NonCancellable lets both deletes run even if the calling coroutine is cancelled partway.
        return withContext(NonCancellable) {
            database.radioDao().deleteAll()
            database.streamDao().deleteAll()
        }
    }

    private fun convertRadioEntities(radios: List<RadioEntity>): List<Radio> {
        return radios.map {
            it.toRadio()
        }
    }

    // Every stream is given Widevine DRM and the dash format, whatever the server sent.
    private fun RadioEntity.toRadio(): Radio {
        return Radio(
            id = this.id,
            name = this.name,
            logoUrl = this.logoUrl,
            stream = RadioStream(
                drm = "WIDEVINE",
                format = "dash",
                url = this.streamUrl
            ),
            lastListenTimestamp = this.lastListening,
            position = this.position
        )
    }

    // Returns null when the logo or stream URL is missing, so mapNotNull in refreshRadios drops
    // that radio from the cache.
    private fun DaltevelRadioWsModel.toCacheEntity(): RadioEntity? {
        val logoUrl = this.logo?.url ?: return null
        val streamUrl = this.stream?.url ?: return null
        return RadioEntity(
            id = this.id,
            name = this.name,
            logoUrl = logoUrl,
            streamUrl = streamUrl,
            position = this.position
        )
    }

    internal suspend fun refreshRadios(): DataResult<Boolean> {
        // Concurrent callers wait here; one that waits sees the timestamp just written and returns
        // without fetching again.
        mutex.withLock {
            val radioStreamEntity = database.radioDao().findByFeature(FEATURE)
            // Example: with the last refresh at 10:00 yesterday, a call at 09:00 finds 23 h ≤ 24 h
            // and keeps the cache, while a call at 10:01 refetches.
            if (radioStreamEntity != null && System.currentTimeMillis() - radioStreamEntity.timestamp <= ONE_DAY_IN_MILLIS) {
                return DataResult.Success(true)
            }

            val response = remoteDataSource.getRadios()
            when (response) {
                is DataResult.Success -> {
                    val radios = response.result.radios

                    // A null list leaves the rows and timestamp untouched, so the next call
                    // fetches again.
                    if (radios != null) {
                        val radiosEntities = radios.mapNotNull {
                            it.toCacheEntity()
                        }

                        // keep the last listening date of the radios already cached
                        val allCachedRadios = database.streamDao().getAll()
                        radiosEntities.forEach {
                            // If no cached row matches, or more than one does, singleOrNull yields
                            // null and the time falls back to 0.
                            val cachedRadio = allCachedRadios.singleOrNull { radio -> radio.id == it.id }
                            it.lastListening = cachedRadio?.lastListening ?: 0L
                        }

                        // The delete, the insert and the new timestamp commit together or not at
                        // all, so a failed write keeps the old rows and the old timestamp.
                        database.withTransaction {
                            // radio streams
                            database.streamDao().deleteAll()
                            database.streamDao().insert(*radiosEntities.toTypedArray())

                            // features
                            database.radioDao().insert(RadioStreamEntity(FEATURE, "", System.currentTimeMillis()))
                        }
                    }

                    // Callers get true after a replace, after a fresh cache, or after a null list;
                    // a remote failure gives Success(false), never Failure.
                    return DataResult.Success(true)
                }
                is DataResult.Failure -> return DataResult.Success(false)
            }
        }
    }

    companion object {
        private const val FEATURE = "radios"
        /**
         * 24 × 3600 × 1000 = 86,400,000 ms.
         */
        private const val ONE_DAY_IN_MILLIS: Long = 24 * 3600 * 1000
    }
}
