/*
 * Declares per-feature access to CacheEntry records: a one-shot continuation read, a LiveData view
 * and a delete returning an Integer, beside the inherited batch insert and delete.
 */
package app.store2;

import androidx.lifecycle.LiveData;

import kotlin.coroutines.Continuation;
import program.CacheEntry;

public interface LastUpdateDao extends EntityBatchDao {

    Object getLastUpdate(String feature, Continuation<? super CacheEntry> continuation);

    LiveData<CacheEntry> getLastUpdateLiveData(String feature);

    Object deleteByFeature(String feature, Continuation<? super Integer> continuation);
}
