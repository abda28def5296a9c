package app.servicescore;

import app.config2.CdnWsResultDao;

import com.dalrera.android.services.core.repository.ServicesRepositoryInjector;

public abstract class StreamSettingsProvider {
    /**
     * Looks this up through the shared injector on each call. Nothing is cached in this class.
     */
    public static CdnWsResultDao getSettings() {
        return ServicesRepositoryInjector.getInstance().getStateHolder();
    }
}
