package app.continuewatching;

import kotlin.coroutines.Continuation;

public interface VodPurchasesCountDao extends BatchExecutor {
    Object deleteAll(Continuation continuation);

    /**
     * Returns the first row for customerId, or null when none match.
     */
    Object findByCustomerId(String customerId, Continuation continuation);
}
