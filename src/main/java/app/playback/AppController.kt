package app.playback

import tvi.service.Callback
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.alert.reminder.ReminderAlertHandler
import app.audience.BrokerDataServiceConfig
import app.base.BaseApplication
import app.channels.ChannelRepository
import app.channels.EpgRepository
import app.channels.LiveDataServiceConfig
import app.channels.LiveSessionManager
import app.config2.ReportListener
import app.config4.ConfigHolder
import app.content.remote.ContentRepository2
import app.content.remote.GaiaGen8DataServiceConfig
import app.content.remote.Gen8ContentRepository
import app.content.remote.Gen8Repository
import app.content.remote.SearchIdResolver
import app.content.remote.StoreRepository
import app.content.remote.SubscriptionRepository
import app.core.text.Resolver
import app.data2.DataServiceConfig
import app.devices.AsgardDeviceDataServiceConfig
import app.devices.AsgardDeviceRepository
import app.devices.api.AsgardDeviceCallback
import app.diagnostics.ErrorManager
import app.download.DownloadPlaceholder
import app.download.DownloadRestrictions
import app.download2.DownloadCallback2
import app.drm2.DrmChecker
import app.executor.AppExecutors
import app.extension.toChannelCardData
import app.extension.toChannelInfo
import app.channel.ChannelDto
import app.error2.ErrorCode
import app.player.ExoMediaPlayer
import app.player.PlaybackSettings
import app.player.PlaybackSettings.PlaybackController
import app.drm2.DrmConfig
import app.drm2.MediaSourceFactoryCallback
import app.streaming.ReportApi
import app.quavatix.LineSelectionManager
import app.quavatix.LiveEpgCache
import app.quavatix.NotificationHolder
import app.quavatix.RecordDataRepository
import app.quavatix.ServiceAccessChecker
import app.quavatix.SessionRepository
import app.quavatix.StreamResolver
import app.radio.RadioRepository
import app.reminder3.ReminderDataServiceConfig
import app.reminder3.ReminderManager
import app.remotecontrol2.RemoteControl
import app.repository.ContentApi
import app.repository.Gen8OptionsApi
import app.repository.LocalContentApi
import app.repository.MenuApi
import app.repository.PagedContentApi
import app.repository.StoreApi
import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import app.settings3.RemoteConfig
import app.settings5.AppInfoProvider
import app.settings5.ContentRepository
import app.settings5.NetworkMonitor
import app.settings5.SettingsProvider
import auth.result.AuthentCallback
import auth.vinci.AuthServiceConfig
import authent.VinciAuthenticationDataService
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.gen8.model.Store
import com.welvelia.android.exoplayer.v2.vast.AdLoaderConfig
import com.welvelia.android.exoplayer.v2.vast.AdRequester
import com.welvelia.android.exoplayer.v2.vast.VastAdsLoader
import config.ConfigDataServiceConfig
import config.ConfigRepository
import daltevel.radio.data.DaltevelRadioDataServiceConfig
import faq.FaqDataServiceConfig
import faq.FaqDataService
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import app.record.RecordDataServiceCallback
import lines.LineSelector
import okhttp3.OkHttpClient
import app.repository.SessionApi
import app.repository.AccountApi
import thematic.LiveChannelsDataService
import thematic.ThematicRepository
import tvi.repository.WsRepository
import app.download.DownloadComponent
import app.download2.DownloadRepositoryImpl
import app.download2.DownloadSettings
import app.download2.StorageStatsMonitor
import app.download2.DrmLicenseManager
import app.download2.ExoMediaLicenseConfig
import app.exception.LicenseProvider
import app.client.ServiceLocator
import app.display.ResourceHelper
import app.servicescore.StreamSettingsProvider
import com.welvelia.android.gen8.core.app.cast.IdentityHolder
import app.storage.StorageStatsSource
import com.welvelia.android.gen8.core.service.MediaDownloadService
import tvi.service.TviDataService
import tvi.repository.TviDataServiceConfig
import org.slf4j.LoggerFactory

/**
 * The app's container: the configuration of each back end (given by the app, see Gen8App) and the
 * services built from it, each once and on first use, with the callbacks through which they reach
 * the account, the session token and the HTTP client. Screens reach it as the application's
 * sessionManager.
 */
abstract class AppController(
    private val application: BaseApplication,
    val appExecutors: AppExecutors,
    val appCoroutineScope: CoroutineScope,
) {

    // ---------------------------------------------------------------------------------------
    // Configuration given by the app
    // ---------------------------------------------------------------------------------------

    abstract val runtimeConfig: RemoteConfig
    abstract val accountProvider: AuthentCallback
    abstract val playbackManager: ExoMediaPlayer
    abstract val fallbackPlaybackManager: ExoMediaPlayer
    abstract val apiKey: String
    abstract val tvProviderSource: DaltevelRadioDataServiceConfig
    abstract val vastRequest: AdLoaderConfig?
    abstract val tviConfig: DataServiceConfig
    abstract val remoteControl: RemoteControl
    abstract val workerSource: GaiaGen8DataServiceConfig
    abstract val config: AppInfoProvider
    abstract val authServiceConfig: AuthServiceConfig
    abstract val adsConfig: LiveDataServiceConfig
    abstract val asgardConfig: AsgardDeviceDataServiceConfig
    abstract val drmConfig: TviDataServiceConfig
    abstract val tvConfig: BrokerDataServiceConfig
    abstract val helpContent: FaqDataServiceConfig
    abstract val userAgentInfo: ConfigDataServiceConfig
    abstract val appFeatures: LineSelector
    abstract val appName: String
    abstract val contentStore: SessionRepository
    abstract val theme: ReminderAlertHandler
    abstract val errorMessages: ReminderDataServiceConfig

    fun getApplication(): BaseApplication = application

    // ---------------------------------------------------------------------------------------
    // Services
    // ---------------------------------------------------------------------------------------

    /** Errors reported by any screen or service, shown by the main screen. */
    val errorManager: ErrorManager by lazy { ErrorManager() }

    /** In-app notifications (banners) waiting to be shown. */
    val notificationDataService: NotificationHolder by lazy { NotificationHolder() }

    /** The user's settings of the app (player, downloads, records). */
    val settingsProvider: SettingsProvider by lazy { SettingsProvider(application, appExecutors) }

    /** Wi-Fi connection changes (the remote control runs on Wi-Fi only). */
    val networkMonitor: NetworkMonitor by lazy { NetworkMonitor(application) }

    /** DRM support of the device, checked by the launcher. */
    val drmSupport: DrmChecker by lazy {
        DrmChecker(application, CoreSettingsProvider.getSettings(), DeviceSettingsProvider.getSettings())
    }

    /** Whether the launcher found the device able to play (DRM supported). */
    var isLoggedIn: Boolean = false

    /** Accounts, lines and the selected line of the signed-in user. */
    val lineSelectionManager: LineSelectionManager by lazy {
        LineSelectionManager(
            application,
            vinciAuthenticationDataService,
            appFeatures,
            SearchIdResolver(workerSource, ServiceInstanceProviderTwo()),
            errorManager,
            LaunchTask(),
            appCoroutineScope,
        )
    }

    private val vinciAuthenticationDataService: VinciAuthenticationDataService by lazy {
        VinciAuthenticationDataService(application, authServiceConfig, accountProvider)
    }

    /** Menus, spots and rails of the home and replay/VOD tabs. */
    val animationDataService: MenuApi by lazy { Gen8ContentRepository(application, workerSource, ServiceInstanceProvider()) }

    /** Subscriptions, options and purchases. */
    val transactionDataService: Gen8OptionsApi by lazy { SubscriptionRepository(application, workerSource, ServiceInstanceProvider()) }

    /** Continue watching, favourites and other profile contents. */
    val profileDataService: LocalContentApi by lazy { ContentRepository2(application, workerSource, ServiceInstanceProvider()) }

    /** Content details, episodes, packs. */
    val contentDataService: ContentApi by lazy { app.content.remote.ContentRepository(workerSource, ServiceInstanceProvider()) }

    /** Stores and their categories. */
    val storeDataService: StoreApi by lazy { StoreRepository(application, workerSource, ServiceInstanceProvider()) }

    /** Search results, page by page. */
    val searchDataService: PagedContentApi by lazy { Gen8Repository(application, workerSource, ServiceInstanceProvider()) }

    /** Offers of a content, read from the content details. */
    val contentRepository: ContentRepository by lazy { ContentRepository(contentDataService) }

    /** The channels of the line, with their rights and thematics. */
    val liveChannelsDataService: LiveChannelsDataService by lazy { ChannelRepository(application, adsConfig, LiveCallback()) }

    /** The programme guide. */
    val liveEpgDataService: EpgRepository by lazy { EpgRepository(application, adsConfig, LiveCallback()) }

    /** The guide's programmes, kept for a while. */
    val epgCacheDataService: LiveEpgCache by lazy { LiveEpgCache(liveEpgDataService) }

    /** Network recordings. */
    val recordDataService: RecordDataRepository by lazy { RecordDataRepository(application, tviConfig, ChannelLineRepository()) }

    /** Reminders of programmes. */
    val reminderDataService: ReminderManager by lazy { ReminderManager(application, errorMessages, ReminderCallback(), theme) }

    /** Devices of the account. */
    internal val deviceDataService: AsgardDeviceRepository by lazy { AsgardDeviceRepository(asgardConfig, TokenValidator()) }

    /** Radios. */
    val radioRepository: RadioRepository by lazy { RadioRepository(daltevel.radio.data.DaltevelRadioDataService(application, tvProviderSource, RadioCallback())) }

    /** Which services the selected line may use. */
    val serviceAccessDataService: ServiceAccessChecker by lazy {
        ServiceAccessChecker(lineSelectionManager, configDataService, runtimeConfig, application.wifiService)
    }

    private val configDataService: ConfigRepository by lazy { ConfigRepository(application, userAgentInfo, ConfigCallback()) }

    /** Help entries. */
    val faqDataService: FaqDataService by lazy { FaqDataService(application, helpContent, FaqCallback()) }

    /** Builds the streams of channels, recordings and contents. */
    val streamDataService: StreamResolver by lazy { StreamResolver(liveChannelsDataService, adRequester, runtimeConfig) }

    /** Ads of the streams; none when the app gives no ads settings. */
    val adRequester: AdRequester? by lazy { vastRequest?.let { VastAdsLoader(application, it, AdPollingProvider(this)) } }

    /** Whether the downloads entry is offered. */
    val downloadsVisible: Boolean
        get() = runtimeConfig.isRentPurchaseEnabled()

    /** The stores of the catalogue, as last loaded. */
    val stores: StateFlow<List<Store>> get() = storeList

    private val storeList = MutableStateFlow<List<Store>>(emptyList())

    // ---------------------------------------------------------------------------------------
    // Session
    // ---------------------------------------------------------------------------------------

    private var httpClient: OkHttpClient? = null

    /**
     * The HTTP client of the back-end calls; a forced one starts with new connections (after a
     * sign-in or a token refresh).
     */
    @Synchronized
    fun observeStatus(force: Boolean): OkHttpClient {
        val current = httpClient
        if (current != null && !force) return current
        return config.createSession(false).also { httpClient = it }
    }

    fun createHttpClient(authenticated: Boolean): OkHttpClient = observeStatus(authenticated)

    /** Reads the stored session of the signed-in user, which the licence requests carry. */
    private suspend fun loadSessionTokenAsync() {
        licenceCallback.sessionToken = lineSelectionManager.getActiveAccountToken()
    }

    /** Refreshes the accounts, the lines and the catalogue's stores. */
    private suspend fun syncAll(force: Boolean) {
        lineSelectionManager.refreshLines(force, true)
        lineSelectionManager.refreshAccounts()
        storeDataService.updateStores(force)
        storeList.value = storeDataService.storeList
    }

    /** Refreshes the user's data (accounts, lines, stores) from the back ends. */
    suspend fun refreshUserData(force: Boolean) {
        val before = lineSelectionManager.fetchProfiles()
        lineSelectionManager.refreshActiveAccountData(force)
        syncAll(force)
        dataChangeTracker.compare(before, lineSelectionManager.fetchProfiles())
    }

    /** Whether the last refresh of the user data changed the account's lines. */
    val dataChangeTracker: DataChangeTracker = DataChangeTracker()

    /** Raises the app's own errors (see [ErrorCode]) through [errorManager]. */
    val errorHandler: AppErrorHandler by lazy { AppErrorHandler(errorManager) }

    /** Forgets the signed-in user: playback stops and the account data is cleared. */
    suspend fun clearUserData() {
        stopPlayers()
        lineSelectionManager.resetAll()
        storeList.value = emptyList()
    }

    /**
     * Resets the app's data; with [keep] the account stays signed in. [deepReset] also resets the
     * developer settings.
     */
    suspend fun resetAppData(keep: Boolean, deepReset: Boolean) {
        stopPlayers()
        if (!keep) lineSelectionManager.resetAll()
        settingsProvider.resetBooleanSettings()
        if (deepReset) contentStore.setDeveloperMode(false)
    }


    /** The channels of the line, as the players and the in-app triggers read them. */
    val liveChannels: LiveChannelsDataService get() = liveChannelsDataService

    /** Tvi (paid TV options) of the line. */
    val tviDataService: TviDataService by lazy { WsRepository(drmConfig, TokenPresenceChecker()) }

    /** Live sessions of the channels played (the back end limits the concurrent streams). */
    val statsTracker: LiveSessionManager by lazy { LiveSessionManager(adsConfig, LiveCallback()) }

    /** The privacy service's view of the app (settings, HTTP client, session token). */
    val cookieStore: PrivacySessionSource by lazy { PrivacySessionSource(this) }

    // ---------------------------------------------------------------------------------------
    // Players: their configuration given by the app (see Gen8App)
    // ---------------------------------------------------------------------------------------

    /** Told of the players' codes and errors. */
    abstract val playerReporter: PlaybackSettings.PlaybackCallbacks

    /** Builds the players' stream sources. */
    abstract val drmDataService: MediaSourceFactoryCallback

    /** DRM licences of the streams (players and downloads). */
    abstract val bandwidthDataService: DrmConfig

    /** Live sessions of the channels played. */
    abstract val playerSettings: PlaybackController

    /** Audience reports of what is played; none when null. */
    abstract val trackSettings: ReportApi?

    /** Ads of the streams. */
    val deviceInfo: AdRequester? get() = adRequester

    /** The user's downloads (run by MediaDownloadService), built on first use. */
    val downloadComponent: DownloadComponent? get() = downloadRepository

    private val downloadRepository: DownloadRepositoryImpl by lazy {
        DownloadRepositoryImpl(
            application,
            appExecutors,
            DownloadSettings().apply { userAgent = config.userAgent },
            MediaDownloadService::class.java,
            SettingsRepositoryAdapter(this, ChannelIdCodec()),
        )
    }

    /** The storage use of the downloads. */
    val storageStatsSource: StorageStatsSource by lazy { StorageStatsMonitor(downloadRepository) }

    /** The HTTP client and session token of the licence requests. */
    private val licenceCallback = PlayerSourceFactory()

    /** DRM licences of the streams, from the licence server the app's settings name ("endpoints" / "widevine"). */
    val mediaLicenseDataService: LicenseProvider by lazy {
        DrmLicenseManager(
            application,
            ExoMediaLicenseConfig(
                isTablet = ResourceHelper.isLandscapeEnabled(application),
                userAgent = config.userAgent,
                widevineLicenseUrl = ServiceLocator.getService(application).getString("endpoints", "widevine", null) ?: "",
                customDataDeviceId = config.deviceId,
                customDataDeviceName = config.deviceName,
            ),
            licenceCallback,
            appExecutors,
        )
    }

    /** The line's identities, which a content cast to a receiver carries. */
    val castCacheProvider: IdentityHolder by lazy { IdentityHolder(StreamSettingsProvider.getSettings()) }

    // ---------------------------------------------------------------------------------------
    // Callbacks of the services
    // ---------------------------------------------------------------------------------------

    /** What the live services (channels, guide, sessions) ask of the app. */
    inner class LiveCallback : ThematicRepository {
        override val catalog: ReportListener get() = CoreSettingsProvider.getSettings()
        override fun observeThematics(vodEnabled: Boolean) = observeStatus(vodEnabled)
        override suspend fun fetchThematics(): String? = lineSelectionManager.getActiveAccountToken()
        override suspend fun fetchFavorites(): Boolean = !lineSelectionManager.fetchAllLines().isNullOrEmpty()
        override suspend fun fetchChannels(): Any? = lineSelectionManager.fetchAllLines()
        override suspend fun fetchPrograms(): String? = lineSelectionManager.resolveLineStatus()
        override suspend fun fetchSchedule(): String? = lineSelectionManager.fetchAscId()
        override val isEnabled: Boolean get() = runtimeConfig.isVerifyAccessEnabled()
    }

    /** What the reminders ask of the app. */
    inner class ReminderCallback : app.reminder2.ReminderCallback {
        override val reportListener: ReportListener get() = CoreSettingsProvider.getSettings()
    }

    /** What the radios ask of the app. */
    inner class RadioCallback : radio.data.RadioDataCallback {
        override fun observeSession(force: Boolean): OkHttpClient = observeStatus(force)
        override fun eventHelper(): ReportListener = CoreSettingsProvider.getSettings()
    }

    /** What the service-access configuration asks of the app. */
    inner class ConfigCallback : app.configservice.ConfigCallback {
        override fun resultListener(): ReportListener = CoreSettingsProvider.getSettings()
        override fun createHttpClient(force: Boolean): OkHttpClient = observeStatus(force)
    }

    /** What the help entries ask of the app. */
    inner class FaqCallback : api.FaqCallback {
        override fun getReportListener(): ReportListener = CoreSettingsProvider.getSettings()
        override fun getHttpClient(force: Boolean): OkHttpClient = observeStatus(force)
    }



    inner class ServiceInstanceProvider : SessionApi {

        override fun getPreferences(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun observeSession(value: Boolean): OkHttpClient {
            return this@AppController.observeStatus(value);
        }

        /** Whether a user is signed in. */
        override suspend fun refreshToken(): Boolean = !lineSelectionManager.fetchAllLines().isNullOrBlank()

        /** The session token of the signed-in user. */
        override suspend fun logout(): String? = lineSelectionManager.getActiveAccountToken()

        /** The catalogue profile of the selected line. */
        override suspend fun fetchProfile(): String? = lineSelectionManager.ensureProfileId()

        /** The catalogue customer of the selected line. */
        override suspend fun getCurrentUser(): String? = lineSelectionManager.resolveSelectedLine()?.gaiaCustomerId

        /** The operator of the selected line. */
        override suspend fun clearSession(): String = lineSelectionManager.resolveLineStatus()

        /** Whether the catalogue must not track the user: no statistics consent. */
        override suspend fun getSessionState(): Boolean = !ConfigHolder.INSTANCE.config.hasStatsConsent()

        /** The session token expired: the account's data is fetched again, with a new token. */
        override suspend fun login() {
            lineSelectionManager.refreshActiveAccountData(true)
        }

        /** The replay channels of a store. */
        override suspend fun getAccount(accountId: String): List<ChannelDto> =
            liveChannelsDataService.findByReplayCatalogId(accountId).map { it.toChannelCardData(application) }

        /** The channel of an EPG id. */
        override suspend fun loginWithToken(token: String): ChannelDto? =
            liveChannelsDataService.findByEpgId(token).firstOrNull()?.toChannelCardData(application)

    }

    inner class LaunchTask : Resolver {

        /**
         * Loads the session token and then syncs everything, without being cancelled midway.
         */
        override suspend fun resolve(): Unit =
            withContext(NonCancellable) {
                // The session token is loaded before syncAll starts, and NonCancellable lets both
                // finish even if the caller is cancelled.
                loadSessionTokenAsync();
                syncAll(true);
            }

    }

    inner class TokenValidator : AsgardDeviceCallback {

        override fun getEventLogger(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun getOkHttpClient(forceRefresh: Boolean): OkHttpClient {
            return this@AppController.observeStatus(forceRefresh);
        }

        override suspend fun getToken() =
            lineSelectionManager.getActiveAccountToken();

        /**
         * A null or blank result from fetchAllLines counts as having no lines.
         */
        override suspend fun isAuthenticated() =
            !lineSelectionManager.fetchAllLines().isNullOrBlank();

    }

    inner class TokenPresenceChecker : Callback {
        override fun reportListener(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun observeStatus(value: Boolean): OkHttpClient {
            return this@AppController.observeStatus(value);
        }
        override suspend fun activeAccountToken(): String? = lineSelectionManager.getActiveAccountToken();
        override suspend fun hasLines():Boolean = !lineSelectionManager.fetchAllLines().isNullOrBlank();

    }

    inner class PlayerSourceFactory: DownloadCallback2() {

        override val store: OkHttpClient
            // Always asks for the status store with false.
            get() = observeStatus(false);

    }

    inner class ServiceInstanceProviderTwo : AccountApi {

        override fun getAccountPreferences(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun observeAccount(value: Boolean): OkHttpClient {
            return this@AppController.observeStatus(value);
        }

        /** Whether a user is signed in. */
        override suspend fun getAccountStatus(): Boolean = !lineSelectionManager.fetchAllLines().isNullOrBlank()

        /** The session token of the signed-in user. */
        override suspend fun resetAccount(): String? = lineSelectionManager.getActiveAccountToken()

        /** The operator of the selected line. */
        override suspend fun deleteAccount(): String = lineSelectionManager.resolveLineStatus()

        /** The session token expired: the account's data is fetched again, with a new token. */
        override suspend fun syncAccount() {
            lineSelectionManager.refreshActiveAccountData(true)
        }

    }

    inner class ChannelLineRepository : RecordDataServiceCallback {

        override fun reportListener(): ReportListener {
            return CoreSettingsProvider.getSettings();
        }

        override fun observeStatus(value: Boolean): OkHttpClient {
            return this@AppController.observeStatus(value);
        }
        override suspend fun refreshAccounts() {
            lineSelectionManager.refreshAccounts();
        }

        override suspend fun hasLines(): Boolean {
            return !lineSelectionManager.fetchAllLines().isNullOrBlank();
        }

        override suspend fun activeAccountToken(): String? {
            return lineSelectionManager.getActiveAccountToken();
        }

        override fun onError(exception: Exception) {
            // Errors are ignored.
        }

        override suspend fun getChannel(identity: String) =
            liveChannelsDataService.findByEpgId(identity).firstOrNull()?.toChannelInfo();

        override suspend fun getLandLineId(): String? {
            // Any selected line that is not a land line, or no selection, yields null.
            return (lineSelectionManager.resolveSelectedLine() as? VinciLine.VinciLandLine)?.siebelId;
        }

        override suspend fun isLandLineActive(): Boolean {
            // A missing selection or a non-land line counts as inactive.
            return (lineSelectionManager.resolveSelectedLine() as? VinciLine.VinciLandLine)?.npvr ?: false;
        }

    }

    private suspend fun refreshItems() {
        profileDataService.getLocalContents();
    }

    /**
     * Restricts the downloader to Wi-Fi and removes the downloads, then stops any active playback.
     */
    private suspend fun stopPlayers() {
        // The catch keeps a downloader failure from skipping the player stops below.
        try {
            val restrictions = DownloadRestrictions()
                .apply { wifiOnly = true };
            downloadComponent?.apply {
                setRequirements(restrictions);
                withContext(Dispatchers.IO) {
                    // Runs on the IO dispatcher after the restrictions are applied, and is skipped
                    // entirely when the component is null.
                    removeAllDownloads(DownloadPlaceholder.secondary);
                };
            };
        } catch (e: Exception) {
            LoggerFactory.getLogger(AppController::class.java).error("Removing the downloads failed", e)
        }

        // Each player is checked on its own, so one idle player does not stop the other from being
        // stopped. The players (and what builds them) belong to the main thread.
        withContext(Dispatchers.Main) {
        if (playbackManager.isPlaying) {
            playbackManager.stop();
        }

        if (fallbackPlaybackManager.isPlaying) {
            fallbackPlaybackManager.stop();
        }
        }
    }

    /**
     * Observer that forwards each change to a Kotlin function and compares by that function.
     */
    internal class FunctionObserver<T>(
        private val function: (T) -> Unit
    ) : Observer<T>, FunctionAdapter {

        override fun getFunctionDelegate(): Function<*> =
            function;

        override fun onChanged(value: T) =
            function.invoke(value);

        /**
         * Equal to any observer that adapts the same function, so wrapping one lambda twice gives
         * observers that compare equal.
         */
        override fun equals(other: Any?) =
            other is Observer<*> &&
            other is FunctionAdapter &&
            functionDelegate == other.functionDelegate;

        /**
         * Hashes by the same delegate that equals compares, so equal observers always share a
         * hash.
         */
        override fun hashCode() =
            functionDelegate.hashCode();

    }

}
