/*
 * Runs an array of operations as one batch through a Continuation.
 */
package app.continuewatching;

import kotlin.coroutines.Continuation;

public interface BatchExecutor {

    Object executeBatch(Object[] ops,
                        Continuation $completion);
}
