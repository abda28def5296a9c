/*
 * Holds immutable client settings assembled through a builder. Callers set a context, executors
 * and an XmsInjector, may override the timeout and SunConf, and then call build. build checks the
 * required values and hands everything to the private constructor.
 */
package app.client;

import android.content.Context;

import app.executor.AppExecutors;

import com.dalrera.android.services.common.api.data.SunConf;

import push.platform.XmsInjector;

public class ClientConfig {

    public static class Builder {

        private Context context;
        /**
         * Used when setTimeoutMillis is never called; the name gives the unit as milliseconds.
         */
        private int timeoutMillis = 2000;
        /**
         * Defaults to the Prod configuration unless setSunConf replaces it.
         */
        private SunConf sunConf = SunConf.Prod.INSTANCE;
        private AppExecutors appExecutors;
        private XmsInjector xmsInjector;
        private boolean retryOnFailure = false;
        private boolean offlineMode = false;

        private Builder() {
        }

        public Builder setContext(Context context) {
            // Keeps the application context rather than the one passed in, so the config does not
            // hold a shorter-lived context such as an Activity; a null argument throws
            // NullPointerException here.
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder setTimeoutMillis(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder setSunConf(SunConf sunConf) {
            this.sunConf = sunConf;
            return this;
        }

        public Builder setAppExecutors(AppExecutors appExecutors) {
            this.appExecutors = appExecutors;
            return this;
        }

        public Builder setXmsInjector(XmsInjector xmsInjector) {
            this.xmsInjector = xmsInjector;
            return this;
        }

        /**
         * Checks run in the order context, executors, injector, so the first missing one is the
         * one reported. Timeout and SunConf are not checked and keep whatever the setters stored.
         */
        public ClientConfig build() {

            if (context == null) {
                throw new IllegalStateException("Context should be set");
            }

            if (appExecutors == null) {
                throw new IllegalStateException("AppExecutors should be set");
            }

            if (xmsInjector == null) {
                throw new IllegalStateException("XmsInjector should be set");
            }

            return new ClientConfig(context, appExecutors, timeoutMillis, sunConf, retryOnFailure, offlineMode, xmsInjector);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private ClientConfig(Context context,
                         AppExecutors appExecutors,
                         int timeoutMillis,
                         SunConf sunConf,
                         boolean retryOnFailure,
                         boolean offlineMode,
                         XmsInjector xmsInjector) {
        this.context = context;
        this.appExecutors = appExecutors;
        this.timeoutMillis = timeoutMillis;
        this.sunConf = sunConf;
        this.retryOnFailure = retryOnFailure;
        this.offlineMode = offlineMode;
        this.xmsInjector = xmsInjector;
    }

    public final Context context;
    public final int timeoutMillis;
    public final boolean offlineMode;
    public final SunConf sunConf;
    public final AppExecutors appExecutors;
    public final boolean retryOnFailure;
    public final XmsInjector xmsInjector;
}
