package container

import app.servicescore.CoreSettingsProvider
import app.servicescore.DeviceSettingsProvider
import app.servicescore.PlaybackSettingsProvider
import config.PollConfigRepository
import functions.RepositoryGetter

/**
 * Where the alerting library (sdk.SdkInitializer) finds the core services' repositories: the
 * push registration, the event log and the key-value configuration. Each is looked up when used,
 * so the library may start before the core services do.
 */
class AppContainer {
    val pushRepository: RepositoryGetter<*> = { PlaybackSettingsProvider.getSettings() }

    val eventRepository: RepositoryGetter<*> = { CoreSettingsProvider.getSettings() }

    val keyValueRepository: PollConfigRepository? get() = DeviceSettingsProvider.getSettings()
}
