/*
 * Declares suspending reads and deletions for search history entries, delivering a list or a
 * deleted-row count through each Continuation.
 */
package app.continuewatching;

import entity.SearchHistoryEntity;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface SearchHistoryDao extends BatchExecutor {

    Object getRecent(int limit, Continuation<? super List<SearchHistoryEntity>> continuation);

    Object deleteAll(Continuation<? super Integer> continuation);

    Object deleteByQuery(String query, Continuation<? super Integer> continuation);

    Object deleteOld(Continuation<? super Integer> continuation);
}
