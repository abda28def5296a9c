/*
 * Declares suspend-style access to VodPurchasesCount records: clearing them and fetching the
 * record stored for a customer id.
 */
package app.continuewatching;

import entity.VodPurchasesCount;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface VodPurchasesCountDao extends BatchExecutor {
    Object deleteAll(Continuation<? super Unit> continuation);

    Object findByCustomerId(String customerId, Continuation<? super VodPurchasesCount> continuation);
}
