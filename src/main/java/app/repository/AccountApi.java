package app.repository;

import app.config2.ReportListener;

import okhttp3.OkHttpClient;

import kotlin.coroutines.Continuation;

public interface AccountApi {
    Object deleteAccount(Continuation continuation);

    ReportListener getAccountPreferences();

    Object getAccountStatus(Continuation continuation);

    /**
     * This and getAccountPreferences return directly; every other member suspends.
     */
    OkHttpClient observeAccount(boolean force);

    Object resetAccount(Continuation continuation);

    Object syncAccount(Continuation continuation);
}
