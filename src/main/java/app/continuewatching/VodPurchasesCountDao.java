package app.continuewatching;

import gm.d_2;

public interface VodPurchasesCountDao extends BatchExecutor {
    Object deleteAll(d_2 continuation);

    /**
     * Returns the first row for customerId, or null when none match.
     */
    Object findByCustomerId(String customerId, d_2 continuation);
}
