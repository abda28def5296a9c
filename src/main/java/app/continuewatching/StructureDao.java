package app.continuewatching;

import kotlin.coroutines.Continuation;

public interface StructureDao extends BatchExecutor {
    Object deleteAll(Continuation continuation);

    /**
     * Removes rows whose expiration_date is strictly below now.
     */
    Object deleteExpired(long now, Continuation continuation);

    Object findValidById(String id, long now, Continuation continuation);
}
