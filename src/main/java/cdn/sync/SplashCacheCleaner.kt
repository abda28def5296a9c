/*
 * Implements CacheCleaner by deleting splash pictures from the CDN database in the background.
 */
package cdn.sync

import app.client.ClientConfig
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.dalrera.android.services.core.sfr.database.CdnDatabaseDataServiceImpl
import api.CacheCleaner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementation of [CacheCleaner]
 */
internal class SplashCacheCleaner(
    private val applicationSettings: ClientConfig,
    private val cdnDatabaseDataServiceImpl: CdnDatabaseDataServiceImpl) : CacheCleaner {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(SplashCacheCleaner::class.java)
    }

    /**
     * Returns at once, because the deletion runs on the IO dispatcher in a fresh scope not tied to
     * the caller. It does nothing when the database or its splash DAO is null.
     */
    override fun clearSplashCache() {
        CoroutineScope(Dispatchers.IO).launch {
            cdnDatabaseDataServiceImpl.getCdnDatabase()?.splashDao()?.deletePictures()
        }
    }
}
