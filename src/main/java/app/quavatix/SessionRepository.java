package app.quavatix;

import android.content.Context;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Methods taking a Continuation suspend and return either their result or the coroutine suspended
 * marker.
 */
public interface SessionRepository {

    Object initialize(Continuation continuation);

    Object clearSession(Environment environment, Continuation continuation);

    Object fetchUser(Environment environment, Continuation continuation);

    /**
     * getAccounts, isDebug and isLoggedIn answer at once, without suspending.
     */
    List getAccounts(Context context);

    Object saveToken(String token, Continuation continuation);

    Object setRememberMe(boolean rememberMe, Continuation continuation);

    Object login(Environment environment, Continuation continuation);

    Object logout(Environment environment, Continuation continuation);

    Object refreshToken(Environment environment, Continuation continuation);

    boolean isDebug();

    Object resetSession(Environment environment, Continuation continuation);

    Object restoreSession(Environment environment, Continuation continuation);

    Object switchEnvironment(Environment environment, Continuation continuation);

    Object updateEnvironment(Environment environment, Continuation continuation);

    boolean isLoggedIn();

    /**
     * Most session calls take this environment. PREPROD is declared after PROD, so ordinal order
     * does not follow deployment stages.
     */
    enum Environment {
        DEV,
        INT,
        FUT,
        QLF,
        PROD,
        PREPROD;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
