/*
 * Declares suspending record operations, each ending in a Continuation: two deletions and a lookup
 * by string id.
 */
package app.data;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface RecordDao extends ItemWriter
{

    Object deleteAll(Continuation continuation);

    Object deleteAllExcept(List ids, Continuation continuation);

    Object getByEpgId(String id, Continuation continuation);
}
