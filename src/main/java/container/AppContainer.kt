package container

import app.config2.PushTokenListener
import app.config2.ReportListener
import com.dalrera.android.services.core.repository.ServicesRepositoryInjector
import config.PollConfigRepository
import functions.RepositoryGetter

/**
 * Where the alerting library finds the core services' repositories: the push token and
 * identifier, the events, and the remote key values a technical alert may update. Each is looked
 * up when used, so the core services may start after this container is made.
 */
open class AppContainer {
    open val pushRepository: RepositoryGetter<PushTokenListener?> = { ServicesRepositoryInjector.peekInstance()?.pushRepository }
    open val eventRepository: RepositoryGetter<ReportListener?> = { ServicesRepositoryInjector.peekInstance()?.serviceCenter }
    open val keyValueRepository: PollConfigRepository?
        get() = ServicesRepositoryInjector.peekInstance()?.wsRepository
}
