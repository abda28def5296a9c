/*
 * Contract for account operations: suspending delete, reset, status and sync calls, plus
 * synchronous getters for account preferences and an HTTP client chosen by a force flag.
 */
package app.repository;

import app.config2.ReportListener;

import okhttp3.OkHttpClient;

import kotlin.coroutines.Continuation;

public interface AccountApi {
    Object deleteAccount(Continuation<? super String> continuation);

    ReportListener getAccountPreferences();

    Object getAccountStatus(Continuation<? super Boolean> continuation);

    OkHttpClient observeAccount(boolean force);

    Object resetAccount(Continuation<? super String> continuation);

    Object syncAccount(Continuation<? super kotlin.Unit> continuation);
}
