/*
 * Suspending lookup and deletion of the last_update row for one feature key, on top of the batch
 * insert from BaseDao.
 */
package app.cache.db;

import app.storage.LastUpdateEntity;

import kotlin.coroutines.Continuation;

public interface LastUpdateDao extends BaseDao {

    Object getLastUpdate(String feature, Continuation<? super LastUpdateEntity> continuation);

    Object deleteByFeature(String feature, Continuation<? super Integer> continuation);
}
