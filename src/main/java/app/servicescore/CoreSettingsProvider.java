/*
 * Returns the injector singleton's service center, typed as ReportListener, fetching it anew on
 * each call.
 */
package app.servicescore;

import app.config2.ReportListener;

import com.dalrera.android.services.core.repository.ServicesRepositoryInjector;

public abstract class CoreSettingsProvider {
    public static ReportListener getSettings() {
        return ServicesRepositoryInjector.getInstance().getServiceCenter();
    }
}
