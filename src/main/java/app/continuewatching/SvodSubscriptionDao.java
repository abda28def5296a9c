package app.continuewatching;

import gm.d_2;

public interface SvodSubscriptionDao extends BatchExecutor {
    Object deleteAll(d_2 continuation);

    /**
     * Returns every stored subscription, or an empty list when none exist.
     */
    Object getAll(d_2 continuation);
}
