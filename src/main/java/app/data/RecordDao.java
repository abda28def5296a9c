package app.data;

import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * Record reads. Each fetch is a suspend function that takes a Continuation as its last argument.
 */
public interface RecordDao extends ItemWriter
{

    Object fetchAll(Continuation continuation);

    Object fetchByIds(List ids, Continuation continuation);

    Object fetchById(String id, Continuation continuation);
}
