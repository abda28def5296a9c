/*
 * Contract for session handling. It offers suspending login, by default or with a token, logout,
 * clear, token refresh, state and profile or current-user lookups, and an account fetch that
 * yields a list of ChannelDto. It also offers synchronous getters for preferences and an HTTP
 * client chosen by a force flag.
 */
package app.repository;

import app.config2.ReportListener;

import okhttp3.OkHttpClient;

import java.util.List;
import app.channel.ChannelDto;
import kotlin.coroutines.Continuation;

public interface SessionApi {
    Object clearSession(Continuation<? super String> continuation);

    Object fetchProfile(Continuation<? super String> continuation);

    Object getAccount(String accountId, Continuation<? super List<ChannelDto>> continuation);

    Object getCurrentUser(Continuation<? super String> continuation);

    ReportListener getPreferences();

    Object getSessionState(Continuation<? super Boolean> continuation);

    Object login(Continuation<? super kotlin.Unit> continuation);

    Object loginWithToken(String token, Continuation<? super ChannelDto> continuation);

    Object logout(Continuation<? super String> continuation);

    /**
     * Synchronous, unlike the suspending calls here; force picks which client the implementation
     * returns.
     */
    OkHttpClient observeSession(boolean force);

    Object refreshToken(Continuation<? super Boolean> continuation);

}
