/*
 * Sets up the app at launch. onCreate builds shared client settings and an OkHttp builder that
 * carries remote status, then configures privacy, services core, authentication, analytics and
 * in-app messaging in a fixed order. mAppExecutors, sfrRuntimeConfig and mGen8Injector are
 * lateinit and are assigned first in onCreate, so getters such as appId, appVersion,
 * sessionManager and settings only work after that. The remaining SDKs and night mode are set up
 * only when ConsentChecks passes. A background coroutine then turns on Crashlytics, Analytics
 * collection and Messaging auto-init according to the stored consent flags.
 */
package com.welvelia.android.gen8.sfr

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import account.service.Environment2
import account.service.Repository
import account.service.SessionSettings
import app.authentication.DalreraAuthentication
import app.base.BaseApplication
import account2.Provider
import thematic.LiveChannelsDataService
import app.client.ClientConfig
import app.client.ServiceLocator
import com.dalrera.android.services.alerting.ui.DalreraAlertingUi
import com.dalrera.android.services.common.api.data.SunConf
import com.dalrera.android.services.core.adapter.sfr.SFRAuthorizedHost
import com.dalrera.android.services.tools.DalreraTools
import com.dalrera.android.tv.authent.model.VinciLine
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welvelia.android.gen8.sfr.service.SfrTvRadioService
import container.AppContainer
import app.config2.ConfigurationRepository
import app.config2.ReportListener
import core.sfr.DalreraCoreSfr
import core.sfr.CoreSfrConfig
import com.google.firebase.crashlytics.crashlytics
import app.config4.PrivacyConfig.EndPointMode
import app.executor.AppExecutors
import app.executor.AppExecutors2
import app.gen8.Gen8App
import app.inappmessaging.InAppMessagingManager
import auth.cas.CasAuthenticator
import app.welbevia.data.WelbeViaDataServiceCallback
import app.welbevia.data.WelbeViaDataServiceConfig
import app.playback.AppComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.quavatix.LineSelectionManager
import org.slf4j.LoggerFactory
import okhttp3.OkHttpClient
import app.settings2.SettingsHelper
import com.google.firebase.Firebase
import app.config4.ConfigHolder
import app.config4.PrivacyConfig
import app.config4.PrivacyManager
import com.google.firebase.messaging.messaging
import app.referrer.InstallReferrer2
import resources.R
import resources.StringCodec
import app.settings3.RemoteConfig
import sdk.SdkInitializer
import sdk.SdkOptions
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import app.servicescore.ServicesCore
import app.servicescore.DalreraServicesCoreConfig
import app.account.ui2.AccountNavigationProvider
import sfrconfig.SfrRuntimeConfig
import app.status.LineStatus
import support.ConsentChecks
import support.RemoteStatusData
import support.withRemoteStatus
import app.ui.theme.ThemeViewModel
import services.Analytics
import app.analytics.firebaseAnalytics
import push.platform.XmsInjector
import push.platform.XmsInjectorConfig

open class SfrTvApplication : BaseApplication(), Configuration.Provider {

    /**
     * Assigned in onCreate before any builder runs. Most getters and callbacks below read through
     * it, so touching them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mGen8Injector: Gen8App

    override val wifiService: AccountNavigationProvider = AccountNavigationProvider()
    /**
     * Built anew on each read, so WorkManager logs only messages at ERROR level and above.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder()
            .setMinimumLoggingLevel(android.util.Log.ERROR)
            .build()

    /**
     * appId and appVersion are looked up through mGen8Injector on every read rather than stored.
     */
    override val appId: String get() = mGen8Injector.authServiceConfig.getAppId()
    override val appVersion: String get() = mGen8Injector.config.appVersion
    override val sessionManager: AppComponent get() = mGen8Injector
    /**
     * Returns the same SfrTvApplication-owned SfrTvRadioService-independent runtime config
     * instance that onCreate creates and later starts observing.
     */
    override val settings: RemoteConfig get() = sfrRuntimeConfig

    override fun getServiceClass(): Class<*> = SfrTvRadioService::class.java

    companion object {
        private val LOG7 = LoggerFactory.getLogger(SfrTvApplication::class.java)
    }

    /**
     * Reads the stored "settings"/"night_mode" value and falls back to
     * ThemeViewModel.getModernNightMode() when nothing is stored. onCreate calls this only on the
     * consent-passed path.
     */
    private fun applyNightMode() {
        val keyMode = ServiceLocator.getService(this).getInt(
            "settings", "night_mode", ThemeViewModel.getModernNightMode(),
        )
        AppCompatDelegate.setDefaultNightMode(keyMode)
    }

    /**
     * The sign-in services' addresses (remote configuration keys authent_cas_url and
     * authent_asc_url) when the app's settings name them ("endpoints" / "cas", "asc").
     */
    private fun endpointDefaults(): Map<String, String> {
        val endpoints = ServiceLocator.getService(this)
        // listOfNotNull drops any address that is not set. With only "cas" set, the map holds just
        // authent_cas_url. With neither set, it is empty, and the merge into the services defaults
        // leaves only the tuning URL.
        return listOfNotNull(
            endpoints.getString("endpoints", "cas", null)?.let { "authent_cas_url" to it },
            endpoints.getString("endpoints", "asc", null)?.let { "authent_asc_url" to it },
        ).toMap()
    }

    private lateinit var sfrRuntimeConfig: SfrRuntimeConfig
    private lateinit var mAppExecutors: AppExecutors

    override fun onCreate() {
        super.onCreate()
        // Executors and runtime config must exist before Gen8App is built, because its constructor
        // takes both.
        mAppExecutors = AppExecutors2()
        sfrRuntimeConfig = SfrRuntimeConfig()

        // The push injector is pinned to Google Mobile Services, and ClientConfig receives it
        // below.
        val xmsConfig = XmsInjectorConfig(XmsInjectorConfig.PlatformPolicy.FORCE_GMS)
        val xmsInjector = XmsInjector(this, xmsConfig)
        mGen8Injector = Gen8App(this,
            mAppExecutors,
            scope,
            sfrRuntimeConfig)

        // This single ClientConfig is handed to every builder in onCreate and initSdks. Network
        // calls made through it time out after 1500 ms.
        val settings = ClientConfig.builder()
            .setContext(this)
            .setSunConf(SunConf.Prod)
            .setAppExecutors(mAppExecutors)
            .setTimeoutMillis(1500)
            .setXmsInjector(xmsInjector)
            .build()

        val senderId = getString(R.string.remote_status_sender_id)
        val statusData: RemoteStatusData =
            RemoteStatusData(this, senderId)

        // Remote status is attached to this builder only. SessionProvider2, ConfigInstanceProvider
        // and the in-app callbacks all build clients from it. The OkHttpClient returned by the
        // Repository's apiService comes from a fresh default builder without remote status.
        val clientBuilder: OkHttpClient.Builder = with(SettingsHelper) { OkHttpClient.Builder().orDefault() }
            .withRemoteStatus(statusData)


        // privacySource comes from "privacy"/"source" in the app settings and falls back to a
        // StringCodec entry when that key is absent. A gel duration of 1440 minutes is 24 hours
        // between consent requests.
        val privacyConfig = PrivacyConfig(
            endPointMode = EndPointMode.DEFAULT,
            privacySource = ServiceLocator.getService(this).getString("privacy", "source", null) ?: StringCodec.instance.valueAt(8),
            gelDurationForRequestConsentsInMinute = 1440L,
            privacyPolicyUrl = StringCodec.instance.valueAt(6),
            vendorListUrl = StringCodec.instance.valueAt(16),
            requestOptInConsents = true,
            requestOptOutConsents = false,
            allowCancelConsentRequest = false,
        )
        // Privacy is set up before ServicesCore, and its callbacks go to the Gen8 injector's
        // cookie store and remote config.
        PrivacyManager.createBuilder()
            .setApplicationSettings(settings!!)
            .setPrivacyConfig(privacyConfig)
            .setPrivacyCallback(mGen8Injector.cookieStore)
            .setDataServiceListener(mGen8Injector.remoteConfig)
            .build()
        // The defaults map starts with the player tuning URL, and endpointDefaults is added on
        // top. On a key clash, the right-hand map would win.
        ServicesCore.createBuilder()
            .setApplicationSettings(settings)
            .setSecurityTokenCallback(StringKeysProvider())
            .setServicesConfig(
                DalreraServicesCoreConfig(
                    remoteConfigDefaultsMap = mapOf("dalrera-player-tuning-url" to StringCodec.instance.valueAt(17)) + endpointDefaults()
                )
            )
            .setServicesCallback(SessionProvider2(clientBuilder))
            .build()
        // validate() completes the authentication setup for the SFR provider in the production
        // environment.
        DalreraAuthentication.newBuilder()
            .setConfig(
                SessionSettings(
                    this,
                    mGen8Injector.appInfo,
                    Environment2.ProdEnvironment.instance,
                    Provider.SFR,
                ),
            )
            .setCallback(
                object : Repository {
                    override fun getPrimaryProvider(): ReportListener =
                        CoreSettingsProvider.getSettings()

                    override fun getApiService(): OkHttpClient =
                        with(SettingsHelper) { OkHttpClient.Builder().orDefault() }.build()

                    override fun getAuthProvider(): ConfigurationRepository =
                        DeviceSettingsProvider.getSettings()

                    // The id argument does not change the result. Every call returns the session
                    // token of the active account.
                    override suspend fun fetchData(id: String): Any? {
                        return mGen8Injector.lineSelectionManager.getActiveAccountToken()
                    }
                },
            )
            .validate()

        // Two in-app providers are registered, one for each account-type label, and each has its
        // own CasAuthenticator. The info provider receives clientBuilder.
        Analytics.newBuilder()
            .setApplicationSettings(settings)
            .setInfoProvider(ConfigInstanceProvider(clientBuilder))
            .setInAppProvider(
                getString(R.string.account_type_sfr),
                CasAuthenticator(),
            )
            .setInAppProvider(getString(R.string.account_type_red), CasAuthenticator())
            .build()
        // Runs after Analytics.newBuilder().build() above, so getInstance is looked up only once
        // analytics is configured.
        Analytics.getInstance().setAppsFlyerTracker(accountListener)

        // The SDKs, runtime-config observation and night mode are set up only when the consent
        // check passes.
        if (ConsentChecks.check(this)) {
            initSdks(settings, clientBuilder)
            sfrRuntimeConfig.observeConfiguration(DeviceSettingsProvider.getSettings())
            applyNightMode()
        } else if (Build.VERSION.SDK_INT == 28) {
            setUp()
        }
        // Turns on each reporting service the user agreed to.
        CoroutineScope(Dispatchers.Default).launch {
            if (ConfigHolder.INSTANCE.config.isStatsConsentGiven()) {
                Firebase.crashlytics.setCrashlyticsCollectionEnabled(true)
                // The device id is read on the Default dispatcher and then passed to Crashlytics
                // on the main thread.
                val label = mGen8Injector.config.deviceId
                withContext(Dispatchers.Main) {
                    FirebaseCrashlytics.getInstance().log(label)
                }
            }
            if (ConfigHolder.INSTANCE.config.isStatsTrackingAllowed()) {
                Firebase.firebaseAnalytics.setAnalyticsCollectionEnabled(true)
            }
            if (ConfigHolder.INSTANCE.config.canSendStats()) {
                Firebase.messaging.setAutoInitEnabled(true)
            }
        }
    }

    /**
     * Runs only after consent. Every builder here receives the same ClientConfig created in
     * onCreate.
     */
    private fun initSdks(settings: ClientConfig, clientBuilder: OkHttpClient.Builder) {
        SdkInitializer.newBuilder()
            .setApplicationSettings(settings)
            .setContainer(AppContainer())
            .setTheme(sessionManager.theme)
            .setOptions(SdkOptions(true))
            .setListener(TvServicesProvider())
            .build()

        DalreraAlertingUi.createBuilder()
            .hostProvider(SFRAuthorizedHost())
            .urlInterceptor(getString(R.string.url_interceptor_pattern), getString(R.string.url_interceptor_replacement))
            .build()

        // Splash and cross-reference fetching are both enabled, and ServicesProvider builds its
        // clients from a default builder without remote status.
        DalreraCoreSfr.builder()
            .settings(settings)
            .config(CoreSfrConfig(enableSplashFetching = true, enableCrossRefFetching = true))
            .callback(ServicesProvider())
            .build()

        DalreraTools.newBuilder()
            .dalreraApplicationSettings(settings)
            .enableDebugInspectors()
            .addDatabaseFile(listOf(""))
            .build()

        // InstanceProvider gives the install-referrer component the shared report listener.
        InstallReferrer2.newBuilder()
            .setContext(this)
            .setCallback(InstanceProvider())
            .build()

        InAppMessagingManager.builder()
            .settings(settings)
            .config(WelbeViaDataServiceConfig())
            .callback(object : WelbeViaDataServiceCallback {
                override fun getReportListener(): ReportListener = CoreSettingsProvider.getSettings()

                // Each call builds a new client from clientBuilder, so in-app messaging requests
                // carry remote status.
                override fun getHttpClient(): OkHttpClient = clientBuilder.build()

                override fun getConfigurationRepository(): ConfigurationRepository =
                    DeviceSettingsProvider.getSettings()

                // No custom data is supplied to in-app messaging.
                override suspend fun getCustomData(): Any? = null

                override suspend fun isConsentGiven(): Boolean = ConfigHolder.INSTANCE.config.hasStatsConsent()

                // Answers trigger keys with "true" or "false" strings. Any key other than the
                // three handled here gets null.
                override suspend fun getTriggerValue(key: String): String? {
                    when (key) {
                        "active_line" -> {
                            val lineSelectionManager: LineSelectionManager =
                                sessionManager.lineSelectionManager
                            val supportedLines: List<VinciLine> = lineSelectionManager.getSupportedLines()
                            // Returns "true" if any supported line has the ACTIVE or ACTIVATED
                            // status string. For example, lines with statuses SUSPENDED and
                            // ACTIVATED give "true". An empty line list gives "false".
                            val isEnabled: Boolean = supportedLines.any {
                                (it.status == LineStatus.ACTIVE.toString()) ||
                                    (it.status == LineStatus.ACTIVATED.toString())
                            }
                            return isEnabled.toString()
                        }

                        "channel_access" -> {
                            val channels: LiveChannelsDataService =
                                sessionManager.liveChannels
                            // Gives "true" only when at least one channel comes back from the
                            // visible-channel query.
                            val channelsAccount: Collection<*> =
                                channels.getVisibleChannels(true)
                            return channelsAccount.isNotEmpty().toString()
                        }

                        "play_stream" -> {
                            // Gives "false" when "settings"/"player_success" has never been
                            // stored.
                            val success: Boolean =
                                ServiceLocator.getService(this@SfrTvApplication)
                                    .getBoolean("settings", "player_success", false)
                            return success.toString()
                        }

                        else -> return null
                    }
                }

                suspend fun fetchLines(): Any? {
                    return sessionManager.lineSelectionManager.fetchAllLines()
                }
            }).build()
    }
}
