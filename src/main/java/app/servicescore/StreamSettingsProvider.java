/*
 * Returns the injector singleton's state holder, typed as IdentityStore, looked up on every call.
 */
package app.servicescore;

import app.config2.IdentityStore;

import com.dalrera.android.services.core.repository.ServicesRepositoryInjector;

public abstract class StreamSettingsProvider {
    public static IdentityStore getSettings() {
        return ServicesRepositoryInjector.getInstance().getStateHolder();
    }
}
