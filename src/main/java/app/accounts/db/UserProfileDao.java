/*
 * Declares coroutine operations to insert, look up by login and clear stored user profiles.
 */
package app.accounts.db;

import kotlin.coroutines.Continuation;

public interface UserProfileDao {
   Object insert(Object[] items, Continuation continuation);

   Object getByLogin(final String login, final Continuation continuation);

   Object deleteAll(final Continuation continuation);
}
