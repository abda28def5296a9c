/*
 * Declares settings access by login: clear all, delete one login's data, and read by login; its
 * continuations are untyped.
 */
package app.accounts.db;

import kotlin.coroutines.Continuation;

public interface SettingsDao extends EntityInserter {

    Object deleteAll(Continuation $completion);

    Object deleteByLogin(String login, Continuation $completion);

    Object getByLogin(String login, Continuation $completion);
}
