/*
 * Supplies the dependencies that AppController asks for, mostly as lazy properties, each made by a
 * builder in the companion object that receives this instance. Most builders read a back end base
 * URL from the app's settings under "endpoints" and use a built-in value when that setting is
 * null. Many builders also read config for the user agent and device data, so reading one property
 * can build a chain of others. Both media players share one player configuration, which gathers
 * the reporter, source factory, licence callback, session callbacks and audience reporter, and is
 * registered when first built. The nested classes give the player analytics, its session
 * information and authentication the data they need from this app.
 */
package app.gen8

import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import app.alert.reminder.ReminderAlertHandler
import app.appinfo.Gen8AppInfoProvider
import app.base.BaseApplication
import app.audience.AudienceCallbacks
import app.audience.AudienceReporter
import app.audience.BrokerDataServiceConfig
import app.brokerkeys.BrokerKeys
import app.browse.ChannelContent
import account.service.CasConfig
import app.quavatix.SessionRepository
import app.channels.LiveDataServiceConfig
import app.client.ServiceLocator
import app.config3.ConfigStrings
import app.content.keys.GaiaKeys
import app.content.remote.GaiaGen8DataServiceConfig
import app.core.text.StringTable
import app.core.text.TviIdGen8
import app.data2.DataServiceConfig
import app.devicekeys.AsgardStrings
import app.devices.AsgardDeviceDataServiceConfig
import app.executor.AppExecutors
import app.crypto.Crypto
import app.gen8.resources.Keys
import app.base.ColorResources
import app.gen8.resources.ReminderIcons
import app.gen8.resources.ReminderStrings
import app.gen8.resources.StringRes
import app.player.CatalogUiState
import app.player.ExoMediaPlayer
import app.player.PlaybackSettings
import app.player.PlaybackSettings.PlaybackController
import app.drm2.DrmConfig
import app.drm2.MediaSourceFactoryCallback
import app.playback.LineLookupProvider
import app.playback.MediaPlayerCallbacks
import app.streaming.ReportApi
import player.drm.Gen8MediaSourceFactory
import player.drm.PlayerAnalyticsReporter
import player.drm.WidevineLicenseCallback
import app.playback.AppController
import app.playback2.PlayerListener
import app.playback2.YouboraConfig
import app.playback2.YouboraExoMediaPlayer
import app.playerconfig.PlayerConfigRegistry
import app.reminder3.ReminderDataServiceConfig
import app.remotecontrol2.RemoteControl
import app.remotecontrol.RemoteControlConnection
import app.servicescore.CoreSettingsProvider
import app.servicescore.StreamSettingsProvider
import app.settings3.RemoteConfig
import app.settings5.AppInfoProvider
import app.refresh.EncryptedStrings
import app.display.ResourceHelper
import app.util.SecureStrings
import auth.result.AuthentCallback
import app.config2.ReportListener
import app.config2.IdentityStore
import app.config2.ConfigurationListener
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import auth.vinci.AuthServiceConfig
import config.ConfigDataServiceConfig
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.authent.model.VinciUserProfiles
import com.dalrera.android.tv.faq.model.FaqEntry
import com.dalrera.android.tv.v2.model.MediaPlayerError
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.welvelia.android.exoplayer.v2.vast.AdLoaderConfig
import com.welvelia.android.exoplayer.v2.vast.Environment2
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import faq.FaqDataServiceConfig
import kotlinx.coroutines.CoroutineScope
import lines.DefaultLineSelector
import lines.LineSelector
import org.slf4j.LoggerFactory
import player.drm.ExoMediaPlayerConfig
import app.beltevio.EncryptedStrings as TviKeys
import tvi.repository.TviDataServiceConfig
import daltevel.radio.data.DaltevelRadioDataServiceConfig
import settings.SettingsProvider

/**
 * Gen8 Application implementation
 */
internal class Gen8App (
    private val application: BaseApplication,
    appExecutors: AppExecutors,
    appCoroutineScope: CoroutineScope,
    gen8RuntimeConfig: RemoteConfig
) : AppController(application, appExecutors, appCoroutineScope) {

    /**
     * This is assigned in the constructor rather than lazily, so it is already set when the lazy
     * builders read it, for example to choose the player type or to filter player errors.
     */
    override val runtimeConfig: RemoteConfig = gen8RuntimeConfig

    /**
     * Account provider
     */
    override val accountProvider: AuthentCallback by lazy { buildAccountProvider(this) }

    /**
     * Configuration passed to the media players
     */
    private val apiClient: ExoMediaPlayerConfig by lazy { buildApiClientInstance(this) }

    /**
     * Player session information handler
     */
    private val playerSessionInfo: YouboraConfig by lazy { buildPlayerSessionInfo(this) }

    /**
     * Player callbacks
     */
    private val playerCallbacks: PlayerListener by lazy { buildPlayerCallbacks(this) }

    /**
     * Media player, with Youbora analytics when enabled in the runtime config
     */
    override val playbackManager: ExoMediaPlayer by lazy { buildPlaybackManager(this) }

    /**
     * Media player, with Youbora analytics when enabled in the runtime config
     */
    override val fallbackPlaybackManager: ExoMediaPlayer by lazy { buildFallbackPlaybackManager(this) }

    /**
     * Api key for current application
     */
    override val apiKey: String by lazy { buildApiKey(this) }

    /**
     * Service Daltevel datas
     */
    override val tvProviderSource: DaltevelRadioDataServiceConfig by lazy { buildUserProfileService(this) }

    /**
     * VAST default VAP request settings
     */
    override val vastRequest: AdLoaderConfig? by lazy { buildVastRequest(this) }

    /**
     * Data service configuration
     */
    override val tviConfig: DataServiceConfig by lazy { buildAnalyticsConfig(this) }

    /**
     * Remote control connection manager instance
     *
     * @return the [RemoteControlConnection] as [RemoteControl] instance
     */
    override val remoteControl: RemoteControl by lazy { buildRemoteControl(this) }

    /**
     * Gaia service settings: the "gaia" and "gaiacdn" endpoints, plus the user agent, device id
     * and carrier that config reports.
     */
    override val workerSource: GaiaGen8DataServiceConfig by lazy { buildDeviceConfig(this) }

    /**
     * Application and device information
     */
    override val config: AppInfoProvider by lazy { buildServerConfig(this) }

    /**
     * Authent service configuration
     */
    override val authServiceConfig: AuthServiceConfig by lazy { buildAuthServiceConfig(this) }

    /**
     * Live data service configuration
     */
    override val adsConfig: LiveDataServiceConfig by lazy { buildAdsConfig(this) }

    /**
     * Asgard configuration
     */
    override val asgardConfig: AsgardDeviceDataServiceConfig by lazy { buildAsgardConfig(this) }

    /**
     * Tvi data service configuration
     */
    override val drmConfig: TviDataServiceConfig by lazy { buildDrmConfig(this) }

    /**
     * Tv configuration
     */
    override val tvConfig: BrokerDataServiceConfig by lazy { buildTvConfig(this) }

    /**
     * Help content config
     */
    override val helpContent: FaqDataServiceConfig by lazy { buildHelpContent(this) }

    /**
     * Useragent helper
     */
    override val userAgentInfo: ConfigDataServiceConfig by lazy { buildUserAgentInfo(this) }

    /**
     * Line selector
     */
    override val appFeatures: LineSelector by lazy { buildFeatureFlags() }

    /**
     * cas application info
     */
    val appInfo: CasConfig by lazy { buildAppInfo() }

    /**
     * The name is read from resources on every access and is not cached, unlike the lazy
     * properties.
     */
    override val appName: String
        get() {
            return application.getString(StringRes.app_name)
        }

    /**
     * Session repository
     */
    override val contentStore: SessionRepository by lazy { buildCache(this) }

    /**
     * Reminder notifications: the colour is resolved from resources once, when this handler is
     * first built.
     */
    override val theme: ReminderAlertHandler by lazy { buildTheme(this) }

    /**
     * The reminder channel's name and description, read from resources once, on first access.
     */
    override val errorMessages: ReminderDataServiceConfig by lazy { buildErrorMessages(this) }

    /** The players' codes and errors, reported with the selected line. */
    override val playerReporter: PlaybackSettings.PlaybackCallbacks by lazy { PlayerAnalyticsReporter(errorManager, lineSelectionManager) }

    /** Stream sources: a downloaded content plays from its download. */
    override val drmDataService: MediaSourceFactoryCallback by lazy { Gen8MediaSourceFactory(config, this) }

    /** Widevine licences, kept as the user's player settings say. */
    override val bandwidthDataService: DrmConfig by lazy { WidevineLicenseCallback(config, mediaLicenseDataService, endpoint(this, "widevine") ?: "", settingsProvider) }

    /** Live sessions of the channels played, and errors when one is aborted. */
    override val playerSettings: PlaybackController by lazy { MediaPlayerCallbacks(this) }

    /** Audience reports of what is played, sent to the broker of tvConfig. */
    override val trackSettings: ReportApi? by lazy { AudienceReporter(tvConfig, LineLookupProvider(this), AudienceCallbacks(this)) }

    /**
     * Told when the user's consents change (privacy service): the services core then sends what
     * the new consents allow.
     */
    val remoteConfig: ConfigurationListener = object : ConfigurationListener {
        // The injector instance is looked up on each consent change, not when this listener is
        // created.
        override suspend fun onConsentsChanged() = ServicesRepositoryInjector.getInstance().sessionManager.onConsentsChanged()
    }

    /**
     * Each builder runs once, on the first read of its lazy property. Kotlin's default lazy runs
     * the builder under a lock and returns the same instance on every later read. Builders that
     * read other properties of ctrl build those properties first if they have not been built yet.
     */
    companion object {

        private val LOG = LoggerFactory.getLogger(Gen8App::class.java)

        /** The base URL of back end [name] that the app's settings give ("endpoints" / name), if any. */
        private fun endpoint(ctrl: Gen8App, name: String): String? =
            ServiceLocator.getService(ctrl.application).getString("endpoints", name, null)

        /**
         * The device type depends on whether landscape is enabled: with landscape enabled the
         * tablet value is sent, otherwise the mobile value. The app version comes from config, so
         * this call builds config if needed.
         */
        private fun buildVastRequest(ctrl: Gen8App) : AdLoaderConfig {
            val deviceType = if (ResourceHelper.isLandscapeEnabled(ctrl.application)) {
                "ANDROID_TABLETTE"
            } else {
                "ANDROID_MOBILE"
            }
            val appVersion = ctrl.config.appVersion

            return AdLoaderConfig(
                "SFRTV",
                deviceType,
                appVersion,
                android.os.Build.VERSION.RELEASE,
                maagicEndPointMode = Environment2.PROD
            )
        }

        /**
         * Reads the "asgard" setting. buildAdsConfig reads the same setting but uses a different
         * built-in fallback.
         */
        private fun buildAsgardConfig(ctrl: Gen8App) : AsgardDeviceDataServiceConfig {
            return AsgardDeviceDataServiceConfig(
                endpoint(ctrl, "asgard") ?: AsgardStrings.getString(0),
                ctrl.config.userAgent
            )
        }

        /**
         * Uses only constants and decoded values and never reads ctrl, so the result is the same
         * every time it is built.
         */
        private fun buildAppInfo() : CasConfig {
            return CasConfig(
                1,
                "3.2",
                Keys.decodeString(11),
                Keys.decodeString(12),
                "gen8"
            )
        }

        /**
         * When the "config" setting is present, its value is used directly. Otherwise the value is
         * the resource format filled with a decoded table entry and the app's package name.
         */
        private fun buildUserAgentInfo(ctrl: Gen8App) : ConfigDataServiceConfig {
            val userAgent = endpoint(ctrl, "config") ?: String.format(
                ctrl.application.getString(StringRes.user_agent_format),
                StringTable.INSTANCE.decodeString(0),
                ctrl.application.getAppPackageName()
            )

            return ConfigDataServiceConfig(
                userAgent,
                "3.2.0"
            )
        }

        /**
         * Many other builders read userAgent, deviceId, deviceName, appVersion or osVersion from
         * this provider, so reading any of those properties creates it first.
         */
        private fun buildServerConfig(ctrl: Gen8App) : Gen8AppInfoProvider {
            return Gen8AppInfoProvider(ctrl.application)
        }

        /**
         * Takes the "heimdall" and "daltevel" endpoints, with no external token renewer. The
         * default account types are a single entry read from resources.
         */
        private fun buildAuthServiceConfig(ctrl: Gen8App) : AuthServiceConfig {
            return AuthServiceConfig(
                ctrl.config.userAgent,
                "gen8",
                "android",
                endpoint(ctrl, "heimdall") ?: Crypto.getSecret(5),
                endpoint(ctrl, "daltevel") ?: Crypto.getSecret(5),
                externalTokenRenewer = null,
                defaultSupportedAccountType = listOf(
                    ctrl.application.getString(com.welvelia.android.gen8.sfr.R.string.account_type_sfr)
                )
            )
        }

        /**
         * contentStore is typed as SessionRepository, so for the assignment to compile,
         * SettingsProvider must be a subtype of it.
         */
        private fun buildCache(ctrl: Gen8App) : SettingsProvider {
            return SettingsProvider(ctrl.application)
        }

        /**
         * The two URLs come from the "endpoints" section. The partner id comes from the separate
         * "tvi" section and falls back to a decoded value.
         */
        private fun buildDrmConfig(ctrl: Gen8App) : TviDataServiceConfig {
            return TviDataServiceConfig(
                endpoint(ctrl, "tvi") ?: TviKeys.getKeyByIndex(0),
                endpoint(ctrl, "tviotp") ?: TviKeys.getKeyByIndex(1),
                ServiceLocator.getService(ctrl.application).getString("tvi", "partner_id", null) ?: Keys.decodeString(13)
            )
        }

        /**
         * This builder reads three values from config, so the first read of workerSource also
         * builds config.
         */
        private fun buildDeviceConfig(ctrl: Gen8App) : GaiaGen8DataServiceConfig {
            return GaiaGen8DataServiceConfig(
                "gen8",
                "android",
                endpoint(ctrl, "gaia") ?: GaiaKeys.getString(0),
                endpoint(ctrl, "gaiacdn") ?: GaiaKeys.getString(2),
                ctrl.config.userAgent,
                ctrl.config.deviceId,
                ctrl.config.carrier
            )
        }

        /**
         * Returns the DefaultLineSelector object, so every caller of appFeatures, including
         * saveProfiles, shares that one object.
         */
        private fun buildFeatureFlags() : LineSelector {
            return DefaultLineSelector
        }

        /**
         * The "daltevel" setting also feeds buildAuthServiceConfig and buildUserProfileService, so
         * changing it moves all three services together.
         */
        private fun buildAdsConfig(ctrl: Gen8App) : LiveDataServiceConfig {
            return LiveDataServiceConfig(
                "gen8",
                "android",
                endpoint(ctrl, "daltevel") ?: EncryptedStrings.getString(7),
                endpoint(ctrl, "cdn") ?: EncryptedStrings.getString(2),
                endpoint(ctrl, "asgard") ?: EncryptedStrings.getString(17),
                ctrl.config.userAgent,
                true,
                failureDurationValidity = 7200000L,
                revisionId = null,
                deviceId = ctrl.config.deviceId,
                deviceName = ctrl.config.deviceName
            )
        }

        /**
         * The runtime flag is checked only once, when the player is first built. When the flag is
         * on, the player gets the shared session info and callbacks for analytics. A later change
         * to the flag does not swap a player that already exists.
         */
        private fun buildPlaybackManager(ctrl: Gen8App) : ExoMediaPlayer {
            return if (ctrl.runtimeConfig.isYouboraActive()){
                YouboraExoMediaPlayer(
                    ctrl.application,
                    Handler(Looper.getMainLooper()),
                    ctrl.apiClient,
                    ctrl.playerSessionInfo,
                    ctrl.playerCallbacks
                )
            } else {
                ExoMediaPlayer(ctrl.application, Handler(Looper.getMainLooper()), ctrl.apiClient)
            }
        }

        /**
         * Same choice as buildPlaybackManager but held by a separate lazy, so this is a second
         * player object. It shares apiClient, playerSessionInfo and playerCallbacks with the
         * primary player.
         */
        private fun buildFallbackPlaybackManager(ctrl: Gen8App) : ExoMediaPlayer {
            return if (ctrl.runtimeConfig.isYouboraActive()){
                YouboraExoMediaPlayer(
                    ctrl.application,
                    Handler(Looper.getMainLooper()),
                    ctrl.apiClient,
                    ctrl.playerSessionInfo,
                    ctrl.playerCallbacks
                )
            } else {
                ExoMediaPlayer(ctrl.application, Handler(Looper.getMainLooper()), ctrl.apiClient)
            }
        }

        /**
         * Uses the "npvr" endpoint with the shared user agent.
         */
        private fun buildAnalyticsConfig(ctrl: Gen8App) : DataServiceConfig {
            return DataServiceConfig(
                "gen8",
                "android",
                endpoint(ctrl, "npvr") ?: SecureStrings.getValue(0),
                ctrl.config.userAgent
            )
        }

        private fun buildTheme(ctrl: Gen8App) : ReminderAlertHandler {
            return ReminderAlertHandler(ctrl.application, ReminderIcons.ic_notification, ContextCompat.getColor(ctrl.application, ColorResources.notification_color), ReminderStrings.notification_title)
        }

        private fun buildErrorMessages(ctrl: Gen8App) : ReminderDataServiceConfig {
            return ReminderDataServiceConfig(
                ctrl.application.getString(StringRes.reminder_channel_name),
                ctrl.application.getString(StringRes.reminder_channel_description)
            )
        }

        /**
         * The connection is created with this service action string. Any change to the string has
         * to match whatever the target service declares.
         */
        private fun buildRemoteControl(ctrl: Gen8App) : RemoteControlConnection {
            return RemoteControlConnection(ctrl.application, "com.welvelia.android.gen8.sfr.app.remote.BIND_REMOTE_CONTROL_SERVICE")
        }

        /**
         * Uses the "daltevel" endpoint with a fallback from ConfigStrings, plus the user agent
         * from config.
         */
        private fun buildUserProfileService(ctrl: Gen8App) : DaltevelRadioDataServiceConfig {
            return DaltevelRadioDataServiceConfig(
                endpoint(ctrl, "daltevel") ?: ConfigStrings.getEndpoint(0), ctrl.config.userAgent
            )
        }

        /**
         * The key is a decoded value. Through the lazy apiKey it is computed once per app
         * instance.
         */
        private fun buildApiKey(ctrl: Gen8App) : String {
            return CatalogUiState.decodeString(2)
        }

        /**
         * Both players receive this single callbacks object through playerCallbacks.
         */
        private fun buildPlayerCallbacks(ctrl: Gen8App) : PlayerCallbacks {
            return PlayerCallbacks(ctrl)
        }

        /**
         * Debug is switched off before the object is returned, so the players never see it with
         * debug enabled.
         */
        private fun buildPlayerSessionInfo(ctrl: Gen8App) : PlayerSessionInfo {
            val ans = PlayerSessionInfo(ctrl, Keys.decodeString(9))
            ans.setDebug(false)
            return ans
        }

        private fun buildAccountProvider(ctrl: Gen8App) : AccountProvider {
            return AccountProvider(ctrl)
        }

        /**
         * Reading these six properties builds each of them on first use, which in turn pulls in
         * config and tvConfig. Because apiClient is lazy, register is called once per app
         * instance, even though both players use this config.
         */
        private fun buildApiClientInstance(ctrl: Gen8App) : ExoMediaPlayerConfig {
            val ans = ExoMediaPlayerConfig(
                ctrl.playerReporter,
                ctrl.drmDataService,
                ctrl.bandwidthDataService,
                ctrl.playerSettings,
                ctrl.trackSettings,
                ctrl.deviceInfo
            )
            PlayerConfigRegistry.register(ans)
            return ans
        }

        /**
         * The broker endpoint with device id, model and OS version from config. Android TV
         * targeting is turned off.
         */
        private fun buildTvConfig(ctrl: Gen8App) : BrokerDataServiceConfig {
            return BrokerDataServiceConfig(
                "gen8",
                endpoint(ctrl, "broker") ?: BrokerKeys.getString(0),
                ctrl.config.userAgent,
                true,
                true,
                deviceId = ctrl.config.deviceId,
                deviceModel = ctrl.config.deviceName,
                deviceOs = ctrl.config.osVersion,
                targetingAndroidTv = false
            )
        }

        /**
         * Builds eight entries: a TV header with two items, a cast header with one item, and a
         * report header with two items. The key list passed below names the five item keys in the
         * same order. Adding or renaming an item means changing both the entry and the key list.
         */
        private fun buildHelpContent(ctrl: Gen8App) : FaqDataServiceConfig {

            val data = mutableListOf<FaqEntry>()
            data.add(
                FaqEntry.FaqHeaderEntry(
                    ctrl.application.getString(StringRes.help_header_tv)
                )
            )
            data.add(
                FaqEntry.FaqStaticEntry(
                    ctrl.application.getString(StringRes.help_service_list),
                    "help_key_service_list"
                )
            )
            data.add(
                FaqEntry.FaqStaticEntry(
                    ctrl.application.getString(StringRes.help_epg),
                    "help_key_epg"
                )
            )
            // Starts the cast section. Each header groups the static entries that follow it, up to
            // the next header.
            data.add(
                FaqEntry.FaqHeaderEntry(
                    ctrl.application.getString(StringRes.help_header_cast)
                )
            )
            data.add(
                FaqEntry.FaqStaticEntry(
                    ctrl.application.getString(StringRes.help_cast),
                    "help_key_cast"
                )
            )
            // Starts the report section, which holds the idea item and the bug item.
            data.add(
                FaqEntry.FaqHeaderEntry(
                    ctrl.application.getString(StringRes.help_header_report)
                )
            )
            data.add(
                FaqEntry.FaqStaticEntry(
                    ctrl.application.getString(StringRes.help_report_idea),
                    "help_key_report_idea"
                )
            )
            data.add(
                FaqEntry.FaqStaticEntry(
                    ctrl.application.getString(StringRes.help_report_bug),
                    "help_key_report_bug"
                )
            )
            // The list is sent with the package name, the "v4" version and the mobile platform.
            return FaqDataServiceConfig(
                ctrl.application.getAppPackageName(),
                "v4",
                FaqDataServiceConfig.FaqPlatform.MOBILE,
                listOf(
                    "help_key_service_list",
                    "help_key_epg",
                    "help_key_cast",
                    "help_key_report_idea",
                    "help_key_report_bug"
                ),
                data
            )
        }
    }

    /**
     * Answers the analytics player's questions about the current stream. Each call reads ctrl's
     * line selection or runtime config at that moment, not a value copied earlier.
     */
    private class PlayerCallbacks(private val ctrl: Gen8App) : PlayerListener {

        /**
         * No title is reported, so the analytics player gets null here.
         */
        override fun getCurrentTitle(): String?
            = null

        /** The fallback of a missing subtitle; the subtitle below is never missing. */
        override fun getCurrentId(): String? = null

        /** The default of the listener: nothing is reported as playing. */
        override fun isPlaying(): Boolean = false

        /**
         * Passes the resources, a cache key read from resources, and a provider that gives the
         * line selection's cached ASC id, or "" when none is cached. If viewTitle returns null,
         * the result becomes "", so callers always get a string.
         */
        override fun getSubtitle(): String?
            {
                val ans = TviIdGen8.viewTitle(
                    ctrl.application.resources,
                    key = ctrl.application.getString(StringRes.asc_id_cache_key)
                ) {
                    ctrl.lineSelectionManager.getCachedAscId() ?: ""
                }
                return ans ?: ""
            }

        /**
         * The exception is recorded in Crashlytics and not rethrown, so the player goes on as the
         * caller decides.
         */
        override fun onError(exception: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
        }

        /**
         * An error is reported as available unless the runtime config marks its code as ignored.
         * For example, an ignored code gives false.
         */
        override fun isAvailable(mediaPlayerError: MediaPlayerError) : Boolean {
            return !ctrl.runtimeConfig.isIgnoredError(mediaPlayerError.code)
        }

        /**
         * For Gen8MediaContent the result is its durationMs divided by 1000. For example, 90000
         * gives 90.0. Any other content type, or no content, gives -1.0.
         */
        override fun getBitrate(mediaStream: MediaStream) : Double {
            return when (val content = mediaStream.mediaContent) {
                is Gen8MediaContent -> content.durationMs.toDouble() / 1000.0
                else -> -1.0
            }
        }

        /**
         * Only channel content gives a label, which is its title. Everything else, including
         * missing content, gives null.
         */
        override fun getAudioLabel(mediaStream: MediaStream) : String? {
            return when (val content = mediaStream.mediaContent) {
                is ChannelContent -> content.title
                else -> {null}
            }
        }

        /**
         * No video label is ever reported.
         */
        override fun getVideoLabel(mediaStream: MediaStream) : String? {
            return null
        }

        /**
         * The content's title, or null when the stream has no content.
         */
        override fun getSubtitleLabel(mediaStream: MediaStream) : String? {
            return mediaStream.mediaContent?.title
        }

        /**
         * The content's id, or null when the stream has no content.
         */
        override fun getLanguage(mediaStream: MediaStream) : String? {
            return mediaStream.mediaContent?.id
        }
    }

    /**
     * Class to store player session information
     */
    private class PlayerSessionInfo(private val ctrl: Gen8App, accountCode: String) : YouboraConfig(accountCode, false) {

        /**
         * A constant adapter version, reported for every session.
         */
        override fun getAdapterVersion(): String {
            return "gen8"
        }

        /**
         * Read from config on each call, so it follows the version that config reports.
         */
        override fun getPlayerVersion(): String {
            return ctrl.config.appVersion
        }
    }

    /**
     * Account provider callbacks
     */
    private class AccountProvider(private val ctrl: Gen8App) : AuthentCallback {

        /**
         * Returns the settings from CoreSettingsProvider, fetched again on each call.
         */
        override fun getAuthInstance(): ReportListener {
            return CoreSettingsProvider.getSettings()
        }

        // The requested flag is not forwarded: the session is always created with false
        override fun observeUser(touchAuth: Boolean) = ctrl.config.createSession(false)

        /**
         * Returns the settings from StreamSettingsProvider, fetched again on each call.
         */
        override fun getSessionInstance() : IdentityStore {
            return StreamSettingsProvider.getSettings()
        }

        /**
         * When newProfiles is null, the line selection is not called at all.
         */
        override suspend fun updateProfiles(previousProfiles: VinciUserProfiles?, newProfiles: VinciUserProfiles?) {
            // Only the new profiles are forwarded, and previousProfiles is ignored.
            newProfiles?.let { ctrl.lineSelectionManager.onProfilesReceived(it) }
        }

        /**
         * A null list is turned into an empty one, so the selector always receives a list, checked
         * against the application.
         */
        override suspend fun saveProfiles(data: List<VinciLine>?) =
            ctrl.appFeatures.validateLines(ctrl.application, data.orEmpty())

        /**
         * The token is stored in the "gen8_authent" section under "session_token" and is passed on
         * as given, including null.
         */
        override fun saveToken(token: String?) {
            ServiceLocator.getService(ctrl.application).putString("gen8_authent", "session_token", token)
        }

        /**
         * Always returns 2, whatever login and password are passed.
         */
        override fun getLoginMode(login: String, password: String?) : Int {
            return 2
        }
    }
}
