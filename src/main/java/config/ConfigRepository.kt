/*
 * Decides whether a phone line may use a named service. It reads per-service authorization rules
 * from a Room database and refreshes them from a CDN fetch when the cached copy is missing or more
 * than a day old. Each check refreshes first, then decodes the service's stored Gson JSON and
 * matches the line against the authorized and blocked operator lists. A mutex serializes
 * refreshing and clearing, so a clear cannot interleave with a staleness check and the fetch that
 * follows it.
 */
package config

import android.content.Context
import androidx.room.withTransaction
import app.access.AuthorizationStatus
import app.access.MissingServiceConfigError
import app.cdn.CdnConfigRepository
import app.configservice.ConfigCallback
import app.configservice.ConfigDataService
import app.storage.LastUpdateEntity
import app.storage.ServiceConfigEntity
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.config.database.ConfigDatabase
import com.dalrera.android.tv.config.model.internal.ServiceConfig
import com.dalrera.android.tv.config.ws.model.ServiceConfigWsModel
import com.google.gson.Gson
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import telecom.PhoneLine

class ConfigRepository(
    context: Context,
    config: ConfigDataServiceConfig,
    callback: ConfigCallback
) : ConfigDataService {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(ConfigRepository::class.java)
    }

    private val database: ConfigDatabase = ConfigDatabase.getInstance(context)
    private val webService = CdnConfigRepository(config, callback)
    /**
     * Kotlin's Mutex is not reentrant, so code holding this lock must not call refresh or clear.
     */
    private val mutex = Mutex()

    override suspend fun clearServiceConfigCache() {
        // NonCancellable lets a clear that has started finish even if the calling coroutine is
        // cancelled.
        withContext(kotlinx.coroutines.NonCancellable) {
            mutex.withLock {
                database.withTransaction {
                    database.serviceDao().deleteAll()
                    // Removing the timestamp row makes the next check treat the cache as empty and
                    // fetch again.
                    database.configDao().deleteByFeature("service_config")
                }
            }
        }
    }

    override suspend fun checkRentPurchase(phoneLine: PhoneLine): DataResult<AuthorizationStatus> {
        return resolveAccess("rentPurchase", phoneLine)
    }

    override suspend fun checkTvi(phoneLine: PhoneLine): DataResult<AuthorizationStatus> {
        return resolveAccess("tvi", phoneLine)
    }

    private suspend fun resolveAccess(serviceName: String, phoneLine: PhoneLine): DataResult<AuthorizationStatus> {
        // If no config is stored for the service, for example after a failed first fetch, the
        // check returns a WsError failure instead of a status.
        val serviceConfig = fetchServiceConfig(serviceName) ?: run {
            return DataResult.Failure(
                DataError.WsError(
                    MissingServiceConfigError
                )
            )
        }

        when(phoneLine.status) {
            PhoneLine.Status.PROSPECT,
            PhoneLine.Status.ACTIVE,
            PhoneLine.Status.ACTIVATED -> {
                // The authorized list is tested first, so a line that matches both lists is
                // AUTHORIZED, and a line that matches neither is REDIRECTED.
                return when {
                    serviceConfig.authorized.any { it.match(phoneLine) } ->
                        DataResult.Success(AuthorizationStatus.AUTHORIZED)

                    serviceConfig.blocked.any { it.match(phoneLine) } ->
                        DataResult.Success(AuthorizationStatus.BLOCKED)

                    else -> DataResult.Success(AuthorizationStatus.REDIRECTED)
                }
            }
            PhoneLine.Status.SUSPENDED -> return DataResult.Success(AuthorizationStatus.SUSPENDED)
            PhoneLine.Status.TERMINATED -> return DataResult.Success(AuthorizationStatus.TERMINATED)
            // These lines are refused as BLOCKED without consulting the config, even though it was
            // already fetched above.
            PhoneLine.Status.PENDING,
            PhoneLine.Status.UNKNOWN -> return DataResult.Success(AuthorizationStatus.BLOCKED)
        }
    }

    private suspend fun fetchServiceConfig(serviceName: String) : ServiceConfig? {
        refreshServiceConfigCache()
        val serviceConfigCache = database.serviceDao().getServiceConfig(serviceName) ?: return null
        return Gson().fromJson(serviceConfigCache, ServiceConfig::class.java)
    }

    /**
     * Each service's rows and the refresh time are written in one transaction. Services missing
     * from a newer response keep their old rows, because nothing is deleted here.
     */
    private suspend fun saveServiceConfigs(services: List<ServiceConfigWsModel>) {
        database.withTransaction {
            services.forEach {
                database.serviceDao().insertAll(arrayOf(
                    ServiceConfigEntity(
                        serviceName = it.name,
                        serviceConfig = Gson().toJson(
                            it.toServiceConfig()
                        )
                    )
                ))
            }
            database.configDao().insertAll(arrayOf(
                LastUpdateEntity(
                    feature = "service_config",
                    lastUpdate = System.currentTimeMillis()
                )
            ))
        }
    }


    private suspend fun refreshServiceConfigCache() {
        mutex.withLock {
            val cacheExpiration = database.configDao().getLastUpdate("service_config")
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, so a row saved at time T is refetched once the
            // current time exceeds T + 86,400,000.
            if (cacheExpiration == null || // no cached value
                cacheExpiration.lastUpdate + (24 * 60 * 60 * 1000) < System.currentTimeMillis() // cache expired older than one day
            ) {
                webService.fetchCdnConfig().let {
                    // A failed fetch writes nothing, so the old timestamp stays stale and the next
                    // check tries the fetch again.
                    if (it is DataResult.Success) {
                        saveServiceConfigs(it.result.serviceConfig)
                    }
                }
            }
        }
    }
}
