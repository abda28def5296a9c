package app.continuewatching;

import kotlin.coroutines.Continuation;

public interface SvodSubscriptionDao extends BatchExecutor {
    Object deleteAll(Continuation continuation);

    /**
     * Returns every stored subscription, or an empty list when none exist.
     */
    Object getAll(Continuation continuation);
}
