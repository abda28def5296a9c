/*
 * Declares suspend-style operations: clearing all records and yielding an Integer count, and
 * listing StoreSiCode entries for an id.
 */
package app.continuewatching;

import kotlin.coroutines.Continuation;
import entity.StoreSiCode;

public interface StoreLookup extends BatchExecutor {
   Object deleteAll(Continuation<? super Integer> continuation);

   Object exists(String id, Continuation<? super java.util.List<StoreSiCode>> continuation);
}
