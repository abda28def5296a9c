/*
 * Declares suspend-style access to the SvodSubscription entries: clearing them and reading all of
 * them.
 */
package app.continuewatching;

import entity.SvodSubscription;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SvodSubscriptionDao extends BatchExecutor {
    Object deleteAll(Continuation<? super Unit> continuation);

    Object getAll(Continuation<? super List<SvodSubscription>> continuation);
}
