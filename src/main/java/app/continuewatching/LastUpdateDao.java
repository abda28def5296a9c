/*
 * Declares a suspending lookup and delete of a LastUpdateEntity by feature, alongside what
 * BatchExecutor declares.
 */
package app.continuewatching;

import entity.LastUpdateEntity;

import kotlin.coroutines.Continuation;

public interface LastUpdateDao extends BatchExecutor {

    Object getByFeature(String feature, Continuation<? super LastUpdateEntity> continuation);

    Object deleteByFeature(String feature, Continuation<? super Integer> continuation);
}
