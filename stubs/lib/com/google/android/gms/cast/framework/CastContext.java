// Stand-in for com.google.android.gms.cast.framework.CastContext (play-services-cast-framework, not
// served by Maven Central). Built once per process from the OptionsProvider that the manifest names
// (meta-data OPTIONS_PROVIDER_CLASS_NAME), as the framework does; holds the options, the session
// manager and the route selector of the receiver application and of the additional session providers.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import androidx.mediarouter.media.MediaRouteSelector;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    /** The receiver application published for the app, the one this stand-in's devices run. */
    public static final String RECEIVER_APPLICATION_ID = "4F8B3483";

    private static volatile CastContext instance;

    private final Context context;
    private final CastOptions castOptions;
    private final SessionManager sessionManager;
    private final List<SessionProvider> additionalSessionProviders;

    private CastContext(Context context, OptionsProvider provider) {
        this.context = context;
        this.castOptions = provider.getCastOptions(context);
        List<SessionProvider> more = provider.getAdditionalSessionProviders(context);
        this.additionalSessionProviders = more == null ? new ArrayList<>() : new ArrayList<>(more);
        this.sessionManager = new SessionManager(context, castOptions);
    }

    /** The instance, once built (null before). */
    public static CastContext getSharedInstance() { return instance; }

    /** Builds the instance on the executor (or gives the one built). */
    public static Task<CastContext> getSharedInstance(Context context, Executor executor) {
        CastContext built = instance;
        if (built != null) return Tasks.forResult(built);
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return Tasks.call(executor, () -> create(app));
    }

    private static synchronized CastContext create(Context context) throws Exception {
        if (instance == null) {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String name = info.metaData == null ? null : info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            if (name == null) {
                throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider must be provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_CLASS_NAME_KEY + ".");
            }
            OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            instance = new CastContext(context, provider);
        }
        return instance;
    }

    public CastOptions getCastOptions() { return castOptions; }

    public SessionManager getSessionManager() { return sessionManager; }

    /** The routes the Cast button offers: the receiver application's, then each additional provider's. */
    public MediaRouteSelector getMergedSelector() {
        MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder()
                .addControlCategory(categoryForCast(castOptions.getReceiverApplicationId()));
        for (SessionProvider p : additionalSessionProviders) builder.addControlCategory(p.getCategory());
        return builder.build();
    }

    static String categoryForCast(String applicationId) {
        return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
    }
}
