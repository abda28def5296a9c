package app.continuewatching;

import kotlin.coroutines.Continuation;

/**
 * Declares no result types, so every call completes through an untyped Continuation.
 */
public interface ItemDao extends BaseDao {

    Object getAll(Continuation continuation);

    Object getById(long id, Continuation continuation);

    Object updateValue(String otherColumn, long id, Continuation continuation);
}
