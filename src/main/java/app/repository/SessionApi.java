package app.repository;

import app.config2.ReportListener;

import okhttp3.OkHttpClient;

import kotlin.coroutines.Continuation;

public interface SessionApi {
    Object clearSession(Continuation continuation);

    Object fetchProfile(Continuation continuation);

    Object getAccount(String accountId, Continuation continuation);

    Object getCurrentUser(Continuation continuation);

    ReportListener getPreferences();

    Object getSessionState(Continuation continuation);

    Object login(Continuation continuation);

    Object loginWithToken(String token, Continuation continuation);

    Object logout(Continuation continuation);

    /**
     * Unlike the suspending members, this and getPreferences return their result directly.
     */
    OkHttpClient observeSession(boolean force);

    Object refreshToken(Continuation continuation);

}
