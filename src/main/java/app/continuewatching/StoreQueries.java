package app.continuewatching;

import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * Store read and bulk-delete queries; StoreDao implements them on the store table.
 */
public interface StoreQueries extends BatchExecutor {
   Object deleteAll(Continuation continuation);

   Object getAll(Continuation continuation);

   Object getById(String id, Continuation continuation);

   Object getByIds(List ids, Continuation continuation);
}
