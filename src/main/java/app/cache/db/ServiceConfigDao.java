/*
 * Suspending lookup of one service's stored config string and wipe of all stored configs, on top
 * of the batch insert from BaseDao.
 */
package app.cache.db;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface ServiceConfigDao extends BaseDao {

    Object getServiceConfig(String serviceName, Continuation<? super String> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
