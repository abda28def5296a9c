/*
 * Declares batch insert, delete and update over item arrays as Kotlin suspend functions.
 */
package app.data;

import kotlin.coroutines.Continuation;

public interface ItemWriter {
    Object insertAll(Object[] items, Continuation continuation);

    Object deleteAll(Object[] items, Continuation continuation);

    Object updateAll(Object[] items, Continuation continuation);
}
