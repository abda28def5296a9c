/*
 * Contract for store data. It offers suspending detail, name, offer, paged content and search
 * lookups, refresh and update calls, and a clear. Alongside them are synchronous getters for the
 * store list and for one store. The nested helper puts false in place of an omitted force for
 * updateStores.
 */
package app.repository;

import com.dalrera.android.tv.gen8.model.Store;

import java.util.List;

import com.dalrera.android.services.common.api.data.DataResult;
import app.content.TitledItem;
import com.dalrera.android.tv.gen8.model.Content;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface StoreApi {
    Object clearStores(Continuation<? super Unit> continuation);

    Object getStoreDetails(String storeId, Continuation<? super List<Store>> continuation);

    /**
     * Returns directly without a continuation, so implementations must answer without suspending.
     */
    List<Store> getStoreList();

    Object getStoreNames(Continuation<? super List<Store>> continuation);

    Object getStoreOffers(String storeId, Continuation<? super DataResult<List<TitledItem>>> continuation);

    Object getStorePage(String storeId, int page, Continuation<? super DataResult<List<Content>>> continuation);

    Object searchStores(String query, int offset, int limit, Continuation<? super DataResult<List<Content>>> continuation);

    Object refreshStore(String storeId, Continuation<? super DataResult<List<TitledItem>>> continuation);

    Object updateStores(boolean force, Continuation<? super DataResult<Boolean>> continuation);

    // Fills in the default argument values flagged in mask before delegating.
    abstract class StoreApiDefaults {
        /**
         * Force is the only argument after api, so bit value 1 marks it omitted. A non-null marker
         * throws UnsupportedOperationException.
         */
        public static Object updateStoresDefault(StoreApi api, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateStores");
            }
            // Example: mask 1 delegates with false; mask 0 passes the caller's force through.
            if (((mask & 1) != 0)) {
                force = false;
            }
            return api.updateStores(force, continuation);
        }
    }

    /**
     * Synchronous single-store getter keyed by a service name rather than a store id.
     */
    Store getStore(String serviceName);

    Object getStoreItems(String storeId, Continuation<? super Store> continuation);
}
