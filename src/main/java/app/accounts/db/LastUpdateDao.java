/*
 * Declares coroutine-style access to last_update rows keyed by login and feature: clear all,
 * delete or read one pair, and insert through EntityInserter; deletes complete with an Integer.
 */
package app.accounts.db;

import app.store.entity.LastUpdateEntity;

import kotlin.coroutines.Continuation;

public interface LastUpdateDao extends EntityInserter {

    Object deleteAll(Continuation<? super Integer> $completion);

    Object deleteByLoginAndFeature(String login, String feature, Continuation<? super Integer> $completion);

    Object getLastUpdate(String login, String feature, Continuation<? super LastUpdateEntity> $completion);
}
