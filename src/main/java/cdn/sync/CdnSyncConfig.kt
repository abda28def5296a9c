/*
 * Holds a client config, the CDN database service and a SplashRepository as private constructor
 * properties, plus a class-wide logger, and declares no other members.
 */
package cdn.sync

import app.client.ClientConfig
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.dalrera.android.services.core.sfr.database.CdnDatabaseDataServiceImpl

internal class CdnSyncConfig(
    private val dalreraApplicationSettings: ClientConfig,
    private val cdnDatabaseDataServiceImpl: CdnDatabaseDataServiceImpl,
    private val cdnRepository: SplashRepository
) {

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(CdnSyncConfig::class.java)
    }


}
