/*
 * Returns the injector singleton's push repository, typed as PushTokenListener, looked up again on
 * every call.
 */
package app.servicescore;

import app.config2.PushTokenListener;

import com.dalrera.android.services.core.repository.ServicesRepositoryInjector;

public abstract class PlaybackSettingsProvider {
    public static PushTokenListener getSettings() {
        return ServicesRepositoryInjector.getInstance().getPushRepository();
    }
}
