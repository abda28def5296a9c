/*
 * Session contract with a settable listener plus load and sendRequest calls completing through a
 * Kotlin Continuation.
 */
package account.service;

import kotlin.coroutines.Continuation;
import session.Listener;

public interface SessionService {

    void setListener(Listener value);

    Object load(Continuation $completion);

    Object sendRequest(String request, String s,
                       Continuation $completion);
}
