package cdn.sync

import android.net.Uri
import app.client.ClientConfig
import org.slf4j.LoggerFactory
import com.dalrera.android.services.core.sfr.database.CdnDatabaseDataServiceImpl
import com.dalrera.android.services.core.sfr.model.Application
import com.dalrera.android.services.core.sfr.ws.model.ApplicationWsModel
import api.ApplicationSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

/**
 * Cdn repository uses to access application configuration
 * Cdn repository uses the application DAO of the cdn database to read applications configuration
 * This repository uses SplashRepository to synchronize data
 *
 * @param applicationSettings settings access
 * @param cdnDatabaseDataServiceImpl service to get cdn database
 * @param cdnDataServiceImpl data service to synchronize
 *
 * @see SplashRepository
 * @see ApplicationSource
 */
internal class ApplicationRepository(
    private val applicationSettings: ClientConfig,
    private val cdnDatabaseDataServiceImpl: CdnDatabaseDataServiceImpl,
    private val cdnDataServiceImpl: SplashRepository,
) : ApplicationSource {

    companion object {
        private val logger = LoggerFactory.getLogger(ApplicationRepository::class.java)
    }

    /**
     * Staleness is measured against this instance's creation time. Data stamped after creation is
     * never refreshed while this instance lives.
     */
    private val createdAt = System.currentTimeMillis()

    // The base url is passed on unchanged
    private fun resolveBaseUrl(baseUrl: String): String {
        return baseUrl
    }

    /**
     * Only builds the file URL from the three parts. Nothing is downloaded here.
     */
    override suspend fun loadApplications(baseUrl: String, folder: String, fileName: String): Uri? {
        return this.cdnDataServiceImpl.buildFileUrl(resolveBaseUrl(baseUrl), folder, fileName)?.let { Uri.parse(it) }
    }

    override fun observeCdnDatabase(): Flow<List<Application>> {
        // transformLatest drops the previous DAO flow when a new database instance arrives. A null
        // database or DAO emits nothing, not an empty list.
        return this.cdnDatabaseDataServiceImpl.getCdnDatabaseFlow().transformLatest { database ->
            emitAll(
                database?.applicationDao()?.getOrderedApplications()?.let {
                    ApplicationsMappingFlow(it)
                } ?: emptyFlow()
            )
        }
    }

    private suspend fun refreshIfStale(list: List<ApplicationWsModel>) {
        // Data older than 30 minutes is synchronized again
        if (list.isEmpty() == true || list[0].timestamp + 1800000L < createdAt) {
            this.cdnDataServiceImpl.syncApplications()
        }
    }

    private inner class ApplicationsMappingFlow(
        private val source: Flow<List<ApplicationWsModel>>
    ) : Flow<List<Application>> {
        override suspend fun collect(collector: FlowCollector<List<Application>>) {
            source.collect { list ->
                CoroutineScope(Dispatchers.IO).launch {
                    refreshIfStale(list)
                }
                collector.emit(
                    list.map {
                        Application(applicationSettings.context, it)
                    }
                )
            }
        }
    }
}
