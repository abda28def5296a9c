/*
 * Offers one shared instance whose getConfig looks up PrivacyManager's consent manager on each
 * call and caches nothing.
 */
package app.config4;

import service.Config;

public final class ConfigHolder {
    private ConfigHolder() {}

    public static final ConfigHolder INSTANCE = new ConfigHolder();

    public Config getConfig() {
        return PrivacyManager.Companion.getInstance().getConsentManager();
    }
}
