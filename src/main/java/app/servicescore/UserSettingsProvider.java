package app.servicescore;

import app.settings.UserSettings;

import com.dalrera.android.services.core.repository.ServicesRepositoryInjector;

public abstract class UserSettingsProvider {
    /**
     * Looks this up through the shared injector on each call. Nothing is cached in this class.
     */
    public static UserSettings getSettings() {
        return ServicesRepositoryInjector.getInstance().getEventSource();
    }
}
