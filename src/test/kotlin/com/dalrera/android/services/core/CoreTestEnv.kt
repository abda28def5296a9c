package com.dalrera.android.services.core

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import push.platform.XmsInjector
import push.platform.XmsInjectorConfig
import standin.StandInServer
import standin.audience.AudienceBackend
import standin.cdn.CdnBackend
import standin.coreservices.CoreServicesBackend
import standin.devices.DevicesBackend
import java.time.Duration
import java.util.concurrent.Executors

/**
 * What the core services tests share inside one Robolectric sandbox: one stand-in server on loopback with
 * the core services, CDN, devices and audience back ends, the app's settings pointed at it, and the
 * services core started once through its builder, as the application starts it.
 */
object CoreTestEnv {

    val coreServices = CoreServicesBackend()
    val cdn = CdnBackend()
    val devices = DevicesBackend()
    val audience = AudienceBackend()

    val server: StandInServer = StandInServer().install(coreServices).install(cdn).install(devices).install(audience).start()

    val baseUrl: String get() = server.baseUrl + "/"

    /** What the app tells the services core about the user: identified, signed in, reporting allowed. */
    class AppCallback : DalreraServicesCoreCallback {
        @Volatile var reportingAllowed = true
        override fun getAccountType() = ServicesCore.AccountType.IDENTIFIED
        override fun getDispatcher(): OkHttpClient? = null
        override suspend fun hasActiveSession() = true
        override suspend fun isInstallReferrerEnabled() = false
        override suspend fun isPushTokenRegistrationEnabled() = true
        override suspend fun isReportingAllowed() = reportingAllowed
        override suspend fun getInstallReferrer(): InstallReferrer? = null
        override suspend fun registerDevice() = true
    }

    val callback = AppCallback()

    val context: Application get() = RuntimeEnvironment.getApplication()

    lateinit var settings: ClientConfig
        private set

    /**
     * Starts WorkManager and the services core for the application of the running test. Robolectric
     * makes a new application for each test, while the singletons of the services core and of
     * WorkManager outlive it: they are cleared first, so each test starts the way the app does.
     */
    @Synchronized
    fun start() {
        ServicesRepositoryInjector::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // WorkManager keeps its first instance (and the application it was made for) in a static
        // field, which initialize would hand out again.
        androidx.work.impl.WorkManagerImpl.setDelegate(null)
        androidx.work.impl.WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // The process is named as WorkManager's default one, or it schedules nothing in this process.
        WorkManager.initialize(
            context,
            Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).setDefaultProcessName(Application.getProcessName()).build()
        )
        // The app is installed on the device: the system knows its install source.
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
        settings = ClientConfig.builder()
            .setContext(context)
            .setSunConf(SunConf.Other(baseUrl))
            .setAppExecutors(AppExecutors2())
            .setTimeoutMillis(1500)
            .setXmsInjector(XmsInjector(context, XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS)))
            .build()
        ServicesCore.createBuilder()
            .setApplicationSettings(settings)
            .setSecurityTokenCallback(object : LocalizedLabels {
                override fun getTitle() = "gen8"
                override fun getDescription() = "gen8-secret"
            })
            .setServicesConfig(DalreraServicesCoreConfig(enableUseApp = true))
            .setServicesCallback(callback)
            .build()
    }

    val injector: ServicesRepositoryInjector get() = ServicesRepositoryInjector.getInstance()

    /**
     * Runs [block] off the main thread, as the app reads its databases, and returns its result.
     */
    fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().let { executor ->
        try {
            executor.submit(block).get()
        } finally {
            executor.shutdown()
        }
    }

    /**
     * The device is online: the network callbacks registered with the system (WorkManager's
     * network constraint among them) hear of a validated Wi-Fi network. Robolectric's connectivity
     * service tells no one by itself.
     */
    fun networkUp(): String {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork ?: ShadowNetwork.newInstance(1)
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
            shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities)
        val callbacks = shadowOf(connectivity).networkCallbacks
        callbacks.forEach {
            it.onAvailable(network)
            it.onCapabilitiesChanged(network, capabilities)
        }
        return "network callbacks: " + callbacks.joinToString { it.javaClass.name }
    }

    /**
     * Waits, running the main looper, until [condition] holds; fails after [timeoutMs].
     */
    fun await(timeoutMs: Long = 15_000, what: String = "condition", detail: () -> Any? = { null }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what" + (detail()?.let { " ($it)" } ?: ""))
            // The main looper's clock moves with the real one, so delayed work comes due as in the app.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}
