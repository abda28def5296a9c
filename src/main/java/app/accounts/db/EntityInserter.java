/*
 * Single-method contract for inserting an array of entities, completing through a Kotlin
 * Continuation.
 */
package app.accounts.db;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface EntityInserter {

    Object insertAll(Object[] entities, Continuation<? super Unit> $completion);
}
