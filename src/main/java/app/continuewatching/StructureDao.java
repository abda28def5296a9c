/*
 * Declares suspend-style access to Structure rows: clearing them all, dropping those expired
 * before a given time, and fetching one still-valid row by id.
 */
package app.continuewatching;

import entity.Structure;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface StructureDao extends BatchExecutor {
    Object deleteAll(Continuation<? super Unit> continuation);

    Object deleteExpired(long now, Continuation<? super Unit> continuation);

    Object findValidById(String id, long now, Continuation<? super Structure> continuation);
}
