/*
 * Declares the suspend-style Store operations: clear the table, read all stores, read one store by
 * id, and read stores for a list of ids, plus batch execution.
 */
package app.continuewatching;

import entity.Store;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface StoreQueries extends BatchExecutor {
   Object deleteAll(Continuation<? super Unit> continuation);

   Object getAll(Continuation<? super List<Store>> continuation);

   Object getById(String id, Continuation<? super Store> continuation);

   /**
    * Yields the stores found for the given ids.
    */
   Object getByIds(List<String> ids, Continuation<? super List<Store>> continuation);
}
