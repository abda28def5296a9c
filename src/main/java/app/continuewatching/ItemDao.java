/*
 * Declares coroutine-style lookups and an update, each taking a Kotlin Continuation and returning
 * Object, as suspend functions appear from Java.
 */
package app.continuewatching;

import entity.SpotCacheEntry;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ItemDao extends BatchExecutor {

    Object getAll(Continuation<? super Unit> continuation);

    Object getById(long id, Continuation<? super Unit> continuation);

    Object updateValue(String otherColumn, long id, Continuation<? super SpotCacheEntry> continuation);
}
