/*
 * Declares batch insert and delete of untyped entity arrays as continuation-taking calls.
 */
package app.store2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface EntityBatchDao {

    Object insert(Object[] objs, Continuation<? super Unit> continuation);

    Object delete(Object[] objs, Continuation<? super Unit> continuation);
}
