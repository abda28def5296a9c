package app.data;

import kotlin.coroutines.Continuation;

/**
 * Writes of a DAO of the records database: a suspend function called from Java, whose result is
 * the value or the coroutine suspension marker.
 */
public interface BaseDao {
    Object insertAll(Object[] items, Continuation continuation);
}
