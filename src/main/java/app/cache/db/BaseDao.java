/*
 * Declares the suspending batch insert that both cache DAOs here implement.
 */
package app.cache.db;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface BaseDao {

    Object insertAll(Object[] entities, Continuation<? super Unit> continuation);
}
