/*
 * Returns what getWsRepository gives on the injector singleton, typed as ConfigurationRepository,
 * on each call.
 */
package app.servicescore;

import app.config2.ConfigurationRepository;

import com.dalrera.android.services.core.repository.ServicesRepositoryInjector;

public abstract class DeviceSettingsProvider {
    public static ConfigurationRepository getSettings() {
        return ServicesRepositoryInjector.getInstance().getWsRepository();
    }
}
