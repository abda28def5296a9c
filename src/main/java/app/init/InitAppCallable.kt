/*
 * Builds an InitAppRequest on whichever thread runs this Callable. call() first queries the
 * suspend callback methods through runBlocking, which blocks the thread until each answer arrives.
 * It then hands the answers to the companion buildRequest, which fills the device, OS, application
 * and network sections, the timestamp and both referrers. Unlike AppRequestFactory, it reads the
 * clock itself.
 */
package app.init

import app.client.ClientConfig
import app.info.ApplicationInfo2
import app.info.DeviceInfo2
import app.info.NetworkInfo2
import app.info.OsInfo
import app.servicescore.DalreraServicesCoreCallback
import com.dalrera.android.services.common.api.data.InstallReferrer
import com.dalrera.android.services.common.api.data.Referrer
import com.dalrera.android.services.core.internal.data.init.InitAppRequest
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory
import java.util.concurrent.Callable
import util.date.DateUtils

/**
 * the main task that prepare the [InitAppRequest]
 */
internal class InitAppCallable(
    private val dalreraApplicationSettings: ClientConfig,
    private val deviceRepository: DeviceInfo2,
    private val applicationRepository: ApplicationInfo2,
    private val networkRepository: NetworkInfo2,
    private val dalreraServicesCoreCallback: DalreraServicesCoreCallback,
    private val referrer: Referrer?
) : Callable<InitAppRequest> {

    companion object {
        private val LOG = LoggerFactory.getLogger(InitAppCallable::class.java)

        /**
         * Lives in the companion, so it works only from its arguments and never touches the
         * instance's fields.
         */
        private fun buildRequest(
            dalreraApplicationSettings: ClientConfig,
            deviceRepository: DeviceInfo2,
            applicationRepository: ApplicationInfo2,
            networkRepository: NetworkInfo2,
            referrer: Referrer?,
            installReferrer: InstallReferrer?,
            isPushTokenIdentityRegister: Boolean
        ): InitAppRequest {
            val request = InitAppRequest()
            request.device = deviceRepository.createDevice(isPushTokenIdentityRegister, false)
            request.os = OsInfo(dalreraApplicationSettings.context).createOs()
            request.application = applicationRepository.buildWithPushSettings(isPushTokenIdentityRegister)
            request.network = networkRepository.createNetwork(isPushTokenIdentityRegister)
            // The clock is read when call() runs, not when the callable is constructed, so a
            // queued task gets the time at which it actually executed.
            request.ts = DateUtils.formatCompactUtc(System.currentTimeMillis())
            // The referrer comes from the constructor and may be null. The install referrer comes
            // from the callback and is null whenever that feature is disabled.
            request.referrer = referrer
            request.installReferrer = installReferrer

            return request
        }
    }

    override fun call(): InitAppRequest {

        // getInstallReferrer() is only called when isInstallReferrerEnabled() returns true. Otherwise
        // installReferrer stays null and the request carries no install referrer.
        val installReferrer = runBlocking {
            if (dalreraServicesCoreCallback.isInstallReferrerEnabled()) {
                return@runBlocking dalreraServicesCoreCallback.getInstallReferrer()
            } else {
                return@runBlocking null
            }
        }

        // This runs only after the install-referrer query has finished, so the two callback
        // queries execute one after the other on this thread.
        val isPushTokenIdentityRegister = runBlocking {
            dalreraServicesCoreCallback.isPushTokenRegistrationEnabled()
        }

        return buildRequest(
            dalreraApplicationSettings,
            deviceRepository,
            applicationRepository,
            networkRepository,
            referrer,
            installReferrer,
            isPushTokenIdentityRegister
        )
    }
}
