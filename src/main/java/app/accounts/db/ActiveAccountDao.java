/*
 * Declares coroutine-style access to the active_account table: clear it, read the stored account,
 * and insert through EntityInserter.
 */
package app.accounts.db;

import app.store.entity.ActiveAccountEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ActiveAccountDao extends EntityInserter {

    Object deleteAll(Continuation<? super Unit> $completion);

    Object getActiveAccount(Continuation<? super ActiveAccountEntity> $completion);
}
