/*
 * Returns the injector singleton's event source, typed as LockManager, looked up on every call.
 */
package app.servicescore;

import lock.LockManager;

import com.dalrera.android.services.core.repository.ServicesRepositoryInjector;

public abstract class UserSettingsProvider {
    public static LockManager getSettings() {
        return ServicesRepositoryInjector.getInstance().getEventSource();
    }
}
