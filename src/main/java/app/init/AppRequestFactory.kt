/*
 * Assembles an UpdateAppRequest from device, OS, application and network information, plus the
 * stored application identities. Two callback answers, the registerDevice result and whether a
 * session is active, steer every section builder and decide whether identities are included. The
 * caller supplies the timestamp, which becomes the request's ts.
 */
package app.init

import android.content.Context
import app.info.ApplicationInfo2
import app.info.DeviceInfo2
import app.info.NetworkInfo2
import app.info.OsInfo
import app.config2.IdentityStore
import app.servicescore.DalreraServicesCoreCallback
import com.dalrera.android.services.core.internal.data.Identities
import com.dalrera.android.services.core.internal.data.RequestConfiguration
import com.dalrera.android.services.core.internal.data.WsIdentity
import com.dalrera.android.services.core.internal.data.update.UpdateAppRequest
import com.dalrera.android.services.core.repository.SunDatabaseProvider
import org.slf4j.LoggerFactory
import util.date.DateUtils

object AppRequestFactory {
    private val LOG = LoggerFactory.getLogger(AppRequestFactory::class.java)

    suspend fun buildRequest(
        context: Context,
        sunDatabaseProvider: SunDatabaseProvider,
        deviceRepository: DeviceInfo2,
        identityRepository: IdentityStore,
        applicationRepository: ApplicationInfo2,
        networkRepository: NetworkInfo2,
        isPushTokenIdentityRefresh: Boolean,
        servicesCoreCallback: DalreraServicesCoreCallback,
        timeStamp: Long
    ): UpdateAppRequest {

        val updateRequest = UpdateAppRequest()

        // Identified information
        val isPushTokenIdentityRegister = servicesCoreCallback.registerDevice()
        // Both flags are read once here and reused below, so every section of the request is built
        // from the same pair of values.
        val hasActiveSession = servicesCoreCallback.hasActiveSession()

        // Stored request configuration, not used further
        var identityConfig = sunDatabaseProvider.getDatabase().getSessionDao().getRequestConfiguration()
        if (identityConfig == null) {
            identityConfig = RequestConfiguration();
        }

        // The second argument is true here, while InitAppCallable passes false when it builds its
        // device section.
        updateRequest.device = deviceRepository.createDevice(isPushTokenIdentityRegister, true)
        updateRequest.os = OsInfo(context).createOs()
        updateRequest.application = applicationRepository.buildWithPushConnector(isPushTokenIdentityRegister, hasActiveSession)
        updateRequest.network = networkRepository.createNetwork(isPushTokenIdentityRegister)

        val identities = Identities();
        val applicationIdentities = mutableListOf<WsIdentity>();
        // Identities are copied only when registering or when a session is active. For example,
        // with both flags false the request still carries an Identities object, but its
        // application list is empty rather than null.
        if (isPushTokenIdentityRegister || hasActiveSession) {
            val identityList = identityRepository.getIdentities()
            identityList.forEach { identity ->
                applicationIdentities.add(WsIdentity(identity))
            }
        }
        identities.applicationIdentities = applicationIdentities
        updateRequest.identities = identities
        // UpdateAppTask also takes a timestamp and stores it as the upload time, so passing it the
        // same value keeps ts and the stored time equal.
        updateRequest.ts = DateUtils.formatCompactUtc(timeStamp)

        return updateRequest
    }
}
