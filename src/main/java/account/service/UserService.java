/*
 * User contract: profile update, settings lookup and profile fetch, each completing through a
 * Kotlin Continuation.
 */
package account.service;

import kotlin.coroutines.Continuation;

public interface UserService {
    Object updateProfile(String email, String name, Continuation $completion);

    Object getSettings(String key, Continuation $completion);

    Object fetchUserProfile(String string,
                            Continuation $completion);
}
