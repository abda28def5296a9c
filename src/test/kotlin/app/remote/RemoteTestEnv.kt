package app.remote

import android.app.Application
import app.client.ClientConfig
import app.executor.AppExecutors2
import app.servicescore.DalreraServicesCoreCallback
import app.servicescore.DalreraServicesCoreConfig
import app.servicescore.LocalizedLabels
import app.servicescore.ServicesCore
import com.dalrera.android.services.common.api.data.InstallReferrer
import com.dalrera.android.services.common.api.data.SunConf
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import push.platform.XmsInjector
import push.platform.XmsInjectorConfig
import standin.StandInServer
import standin.coreservices.CoreServicesBackend

/**
 * The services core, started through its builder as the application starts it at launch (the
 * remote reports its discovery and connection events to it), against the core services stand-in
 * on loopback.
 */
object RemoteTestEnv {

    private val server: StandInServer = StandInServer().install(CoreServicesBackend()).start()

    private class AppCallback : DalreraServicesCoreCallback {
        override fun getAccountType() = ServicesCore.AccountType.IDENTIFIED
        override fun getDispatcher(): OkHttpClient? = null
        override suspend fun hasActiveSession() = true
        override suspend fun fetchConfig() = false
        override suspend fun refreshSecurityToken() = true
        override suspend fun fetchUserInfo() = true
        override suspend fun requestLogout(): InstallReferrer? = null
        override suspend fun registerDevice() = true
    }

    /** Robolectric makes a new application for each test while the injector outlives it: it is cleared first. */
    @Synchronized
    fun startServicesCore() {
        val context: Application = RuntimeEnvironment.getApplication()
        ServicesRepositoryInjector::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val settings = ClientConfig.builder()
            .setContext(context)
            .setSunConf(SunConf.Other(server.baseUrl + "/"))
            .setAppExecutors(AppExecutors2())
            .setXmsInjector(XmsInjector(context, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS)))
            .build()
        ServicesCore.createBuilder()
            .setApplicationSettings(settings)
            .setSecurityTokenCallback(object : LocalizedLabels {
                override fun getTitle() = "gen8"
                override fun getDescription() = "gen8-secret"
            })
            .setServicesConfig(DalreraServicesCoreConfig())
            .setServicesCallback(AppCallback())
            .build()
    }
}
