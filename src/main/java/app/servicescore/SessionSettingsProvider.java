/*
 * Singleton that returns the injector's session manager as an AppSyncManager on each call; the
 * private constructor keeps INSTANCE the only instance.
 */
package app.servicescore;

import app.init.AppSyncManager;

import com.dalrera.android.services.core.repository.ServicesRepositoryInjector;

public final class SessionSettingsProvider {
    public final AppSyncManager getSessionSettings() {
        return ServicesRepositoryInjector.getInstance().getSessionManager();
    }

    public static final SessionSettingsProvider INSTANCE = new SessionSettingsProvider();

    private SessionSettingsProvider() {
    }
}
