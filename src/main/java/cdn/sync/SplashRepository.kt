/*
 * Keeps a local CDN database in step with remote splash settings, splash pictures, application
 * data and "more info" file lists, and builds download URLs from the stored rows. Each sync method
 * asks a lazily created CdnRepository to load data for the app package name, then writes what it
 * got through the DAOs of the database from CdnDatabaseDataServiceImpl. Replacements run inside
 * Room transactions, so a table is never left half-written. syncMoreInfo is guarded by cdnMutex
 * and the hasFailed flag, so it loads at most once until clearFailure() is called. buildFileUrl
 * depends on that sync and triggers it before reading.
 */
package cdn.sync

import androidx.room.withTransaction
import app.cdn2.CdnRepository
import app.client.ClientConfig
import app.client.ServiceLocator
import app.secrets.SecretProvider
import app.util3.LanguageSelector
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.common.api.data.Version
import com.dalrera.android.services.core.sfr.database.CdnDatabaseDataServiceImpl
import com.dalrera.android.services.core.sfr.database.MoreInfoDataEntity
import com.dalrera.android.services.core.sfr.ws.model.MoreInfoDataWsModel
import com.dalrera.android.services.core.sfr.ws.model.SplashPictureWsModel
import com.dalrera.android.services.core.sfr.ws.model.SplashSettingsWsModel
import core.sfr.CoreSfrCallback
import coresfr.ErrorMessage
import kotlinx.coroutines.sync.withLock
import org.slf4j.LoggerFactory
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * All outcomes are reported through coreSfrCallback.reportListener as events, and none are thrown
 * to callers, apart from exceptions outside the guarded blocks.
 */
class SplashRepository(
    private val dalreraApplicationSettings: ClientConfig,
    private val cdnDatabaseDataServiceImpl: CdnDatabaseDataServiceImpl,
    private val coreSfrCallback: CoreSfrCallback
) {
    companion object {
        private val logger = LoggerFactory.getLogger(SplashRepository::class.java)

        /**
         * Decides whether a picture belongs to the language chosen for the settings. The picture
         * must match that language exactly to be downloaded.
         */
        private fun defaultLanguage(settings: SplashSettingsWsModel, picture: SplashPictureWsModel): Boolean {
            val language = LanguageSelector.selectLanguageOrDefault(settings.language)
            // If no language can be selected, the picture is treated as not matching.
            return if (language != null) language == picture.language else false
        }
    }

    private val settingsMutex = kotlinx.coroutines.sync.Mutex()

    // Set once a more-info sync has been attempted; reset by clearFailure()
    private val hasFailed = AtomicBoolean(false)

    private val cdnMutex = kotlinx.coroutines.sync.Mutex()

    /**
     * The repository is built on first use by getHelper(), so the context from ClientConfig is
     * read only then.
     */
    private val helperLazy = lazy { createSplashHelper() }

    private val eventMutex = kotlinx.coroutines.sync.Mutex()

    private fun createSplashHelper(): CdnRepository {
        val context = dalreraApplicationSettings.context
        return CdnRepository(context, coreSfrCallback)
    }

    /**
     * Flattens each web model's file list into one entity per file, tagged with the device type
     * and the model's type. A model with two files and one with null files give two entities in
     * total.
     */
    private fun buildMoreInfoEntities(deviceType: String, models: List<MoreInfoDataWsModel>): List<MoreInfoDataEntity> {
        val result = ArrayList<MoreInfoDataEntity>()
        for (model in models) {
            val entities = model.files?.map {
                MoreInfoDataEntity(deviceType, model.type, it.version).apply {
                    language = it.language
                    languageDefault = it.languageDefault
                    file = it.file
                }
            } ?: emptyList()
            result.addAll(entities)
        }
        return result
    }

    /**
     * Picks the entity with the highest version that does not exceed the client version. For
     * versions v1 < v2 <= client < v3, v2 is returned, whatever the list order. A null or empty
     * list, or one where every version is above the client, gives null.
     */
    private fun findLatestEntity(entities: List<MoreInfoDataEntity>?, clientVersion: Version): MoreInfoDataEntity? {
        var targetEntity: MoreInfoDataEntity? = null
        var highestVersion: Version? = null
        if (entities != null) {
            for (entity in entities) {
                val version = Version(entity.version)
                if (version <= clientVersion) {
                    // The strict comparison keeps the first of two entities with equal versions.
                    if (highestVersion == null || (highestVersion < version)) {
                        targetEntity = entity
                        highestVersion = version
                    }
                }
            }
        }
        return targetEntity
    }

    private fun getHelper(): CdnRepository = helperLazy.value

    private fun getAppPackageName(): String {
        var packageName = dalreraApplicationSettings.context.packageName
        // Drops a trailing ".dev" from the package name
        if (packageName != null && packageName.endsWith(".dev")) {
            // For example, "com.example.app.dev" (four characters cut) becomes "com.example.app".
            packageName = packageName.substring(0, packageName.length - 4)
        }
        return packageName
    }

    /**
     * Returns null when there is no database or DAO, or when the stored settings are at least as
     * new as the incoming ones. Otherwise it returns whether the incoming settings were valid.
     * Callers use that three-way result to choose which event to send.
     */
    private suspend fun storeSplashSettings(settings: SplashSettingsWsModel): Boolean? {
        val database = cdnDatabaseDataServiceImpl.getCdnDatabase() ?: return null
        val dao = database.splashDao() ?: return null
        val current = dao.getSettings()
        if (current == null || settings.splashVersion > current.splashVersion) {
            dao.deleteAllSettings()
            // Even when the new settings are invalid and are not inserted, the old rows are
            // already deleted, so the table stays empty and false is returned.
            dao.deleteSettingsById(settings.splashVersion)
            if (settings.isValid()) {
                dao.insertSettings(settings)
            }
            return settings.isValid()
        }
        return null
    }

    /**
     * Returns null when the client version cannot be built, when no stored entry fits that
     * version, or when no language can be resolved for the request.
     */
    suspend fun buildFileUrl(deviceType: String, moreInfoType: String, language: String): String? {
        val clientVersion = Version.buildVersion(dalreraApplicationSettings.context) ?: return null
        // Ensures the table has been filled at least once before it is queried. Once a sync has
        // been attempted, this call does nothing until clearFailure().
        syncMoreInfo(true)
        val database = cdnDatabaseDataServiceImpl.getCdnDatabase()
        val dao = database?.moreInfoDao()
        val entities = dao?.getByDeviceAndType(deviceType, moreInfoType)
        val selected = findLatestEntity(entities, clientVersion)
        if (selected != null) {
            val resolvedLanguage = LanguageSelector.selectFromList(selected.language, selected.languageDefault, language)
            if (resolvedLanguage != null) {
                // A CDN endpoint from the service configuration takes priority, and SecretProvider
                // supplies the fallback base URL.
                val baseUrl = ServiceLocator.getService(dalreraApplicationSettings.context)
                    .getString("endpoints", "cdn", null) ?: SecretProvider.getUrl(SecretProvider.UrlKey.CDN_BASE_URL)
                val pattern = dalreraApplicationSettings.context.getString(ErrorMessage.cdnFileUrlFormat)
                // The format pattern receives, in order, the base URL, package name, entry
                // version, resolved language and file name.
                return String.format(
                    Locale.US,
                    pattern,
                    baseUrl,
                    getAppPackageName(),
                    selected.version,
                    resolvedLanguage,
                    selected.file
                )
            }
        }
        return null
    }

    /**
     * With skipIfExists, loading happens only if the table is empty or unreadable. Without it, the
     * table is always reloaded, unless a sync was already attempted.
     */
    suspend fun syncMoreInfo(skipIfExists: Boolean) {
        cdnMutex.withLock {
            // Returning inside withLock still releases the mutex.
            if (hasFailed.get()) {
                return
            }
            try {
                var shouldLoad = true
                if (skipIfExists) {
                    // A missing database or DAO counts as zero rows, so a load is attempted.
                    val count = cdnDatabaseDataServiceImpl.getCdnDatabase()?.moreInfoDao()?.count() ?: 0
                    shouldLoad = count <= 0
                }
                if (shouldLoad) {
                    val helper = getHelper()
                    val result = helper.loadMoreInfoSettings(getAppPackageName())
                    if (result is DataResult.Success) {
                        val entities = ArrayList<MoreInfoDataEntity>()
                        try {
                            // Mobile entries are gathered before tv entries, and both are written
                            // in one transaction.
                            entities.addAll(buildMoreInfoEntities("mobile", result.result.mobile))
                            entities.addAll(buildMoreInfoEntities("tv", result.result.tv))
                            val database = cdnDatabaseDataServiceImpl.getCdnDatabase()
                            if (database != null) {
                                // Deleting and inserting together means readers see either the old
                                // list or the whole new one. A failure rolls back to the old list
                                // and is reported below.
                                database.withTransaction {
                                    database.moreInfoDao().deleteAll()
                                    database.moreInfoDao().insertAll(entities)
                                }
                            }
                        } catch (e: Exception) {
                            // Only failures while building or storing entries are reported. A
                            // failed load result simply stores nothing.
                            coreSfrCallback.reportListener.onEvent(
                                Event.Builder()
                                    .type(dalreraApplicationSettings.context.getString(ErrorMessage.moreInfoEventType))
                                    .key(dalreraApplicationSettings.context.getString(ErrorMessage.exceptionKey))
                                    .addToKvStore(e)
                                    .build()
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // ignored, the sync is still marked as attempted
            }
            // Reached after success, a failed load or a swallowed exception alike, so later calls
            // skip the sync.
            hasFailed.set(true)
        }
    }

    /**
     * Downloads the picture only when the details update touches no row and the picture matches
     * the settings' language.
     */
    suspend fun storeSplashPicture(settings: SplashSettingsWsModel, picture: SplashPictureWsModel) {
        val database = cdnDatabaseDataServiceImpl.getCdnDatabase()
        // With no database or DAO, the comparison is null == 0, which is false, so nothing is
        // downloaded.
        val shouldLoadPicture = database?.splashDao()?.updateSettingsDetails(
            picture.index,
            picture.version,
            picture.language,
            picture.orientation
        ) == 0
        // The download waits for both checks. A picture in another language is never fetched, even
        // if no row matched.
        if (shouldLoadPicture && defaultLanguage(settings, picture)) {
            val helper = getHelper()
            val result = helper.loadSplashPicture(getAppPackageName(), settings, picture)
            if (result is DataResult.Success) {
                picture.image = result.result
                cdnDatabaseDataServiceImpl.getCdnDatabase()?.splashDao()?.insertPicture(picture)
            }
        }
    }

    /**
     * Replaces the whole application table with the loaded list. A failed load or missing database
     * leaves the existing rows untouched.
     */
    suspend fun syncApplications() {
        val helper = getHelper()
        val result = helper.loadApplicationData(getAppPackageName())
        // The result must be a success before any rows are changed.
        if (result !is DataResult.Success) {
            return
        }
        val database = cdnDatabaseDataServiceImpl.getCdnDatabase() ?: return
        // Both steps run in one transaction, so the table is never left empty between them.
        database.withTransaction {
            database.applicationDao().deleteAll()
            database.applicationDao().insertAll(result.result)
        }
    }

    /**
     * Returns whatever settings are stored after the attempt. A failed or stale download therefore
     * yields the previous settings, or null if none exist.
     */
    suspend fun syncSplashSettings(): SplashSettingsWsModel? {
        val helper = getHelper()
        val result = helper.loadSplashSettings(getAppPackageName())
        try {
            if (result is DataResult.Success) {
                val database = cdnDatabaseDataServiceImpl.getCdnDatabase()
                if (database != null) {
                    // storeSplashSettings runs inside this transaction, so its delete and insert
                    // commit together.
                    database.withTransaction {
                        val wsSettings = result.result
                        val storeResult = storeSplashSettings(wsSettings)
                        // A null result means the download was not newer, and no event is sent.
                        if (storeResult == true) {
                            coreSfrCallback.reportListener.onEvent(
                                Event.Builder()
                                    .type(dalreraApplicationSettings.context.getString(ErrorMessage.splashEventType))
                                    .key(String.format(Locale.US, dalreraApplicationSettings.context.getString(ErrorMessage.splashStoredKeyFormat), wsSettings.splashVersion))
                                    .build()
                            )
                        } else if (storeResult == false) {
                            coreSfrCallback.reportListener.onEvent(
                                Event.Builder()
                                    .type(dalreraApplicationSettings.context.getString(ErrorMessage.splashEventType))
                                    .key(dalreraApplicationSettings.context.getString(ErrorMessage.splashInvalidKey))
                                    .value(String.format(Locale.US, dalreraApplicationSettings.context.getString(ErrorMessage.splashInvalidValueFormat), wsSettings.splashVersion))
                                    .build()
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            coreSfrCallback.reportListener.onEvent(
                Event.Builder()
                    .type(dalreraApplicationSettings.context.getString(ErrorMessage.splashEventType))
                    .key(dalreraApplicationSettings.context.getString(ErrorMessage.exceptionKey))
                    .addToKvStore(e)
                    .build()
            )
        }
        // Read again after the transaction, so the returned value reflects what was actually
        // committed.
        return cdnDatabaseDataServiceImpl.getCdnDatabase()?.splashDao()?.getSettings()
    }

    /**
     * Lets the next syncMoreInfo call load again.
     */
    fun clearFailure() {
        hasFailed.set(false)
    }
}
