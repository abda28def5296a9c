package app.continuewatching;

import kotlin.coroutines.Continuation;

/**
 * Adds a store count and a per-id existence check to BatchExecutor.
 */
public interface StoreLookup extends BatchExecutor {
   Object count(Continuation continuation);

   Object exists(String id, Continuation continuation);
}
