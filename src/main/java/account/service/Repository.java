/*
 * Declares a data source contract exposing an OkHttpClient, a keyed fetch completing through a
 * Kotlin Continuation, report and configuration providers, and a local store derived by default
 * through RepositoryUtils.
 */
package account.service;

import app.config2.ConfigurationRepository;
import app.config2.ReportListener;
import app.contracts.ComponentFactory;
import okhttp3.OkHttpClient;
import kotlin.coroutines.Continuation;

public interface Repository {

    OkHttpClient getApiService();
    Object fetchData(String key, Continuation $completion);

    default ComponentFactory getLocalStore() {
        return RepositoryUtils.fromRepository(this);
    }

    ReportListener getPrimaryProvider();

    abstract class RepositoryUtils {

        public static ComponentFactory fromRepository(Repository r) { return null;}
    }

    ConfigurationRepository getAuthProvider();
}
