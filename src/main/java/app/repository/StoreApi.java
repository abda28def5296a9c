package app.repository;

import com.dalrera.android.tv.gen8.model.Store;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface StoreApi {
    Object clearStores(Continuation continuation);

    Object getStoreDetails(String storeId, Continuation continuation);

    /**
     * Returns directly, as getStore does, while the other members suspend.
     */
    List getStoreList();

    Object getStoreNames(Continuation continuation);

    Object getStoreOffers(String storeId, Continuation continuation);

    Object getStorePage(String storeId, int page, Continuation continuation);

    Object searchStores(String query, int offset, int limit, Continuation continuation);

    Object refreshStore(String storeId, Continuation continuation);

    Object updateStores(boolean force, Continuation continuation);

    // Fills in the default argument values flagged in mask before delegating.
    abstract class StoreApiDefaults {
        /**
         * force is the only parameter, so mask bit 1 marks it omitted and it becomes false. A
         * non-null marker is rejected.
         */
        public static Object updateStoresDefault(StoreApi api, boolean force, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateStores");
            }
            if (((mask & 1) != 0)) {
                force = false;
            }
            Object result = api.updateStores(force, continuation);
            return result;
        }
    }

    Store getStore(String serviceName);

    Object getStoreItems(String storeId, Continuation continuation);
}
