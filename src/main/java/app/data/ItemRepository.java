/*
 * Adds record queries and bulk deletion to the inherited writes, as Kotlin suspend functions seen
 * from Java.
 */
package app.data;

import androidx.lifecycle.LiveData;

import records.RecordEntity;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface ItemRepository extends ItemWriter {
    Object getByRecordingIds(List items, Continuation continuation);

    /**
     * Takes no items, unlike the inherited array deleteAll, so it is an overload rather than an
     * override.
     */
    Object deleteAll(Continuation continuation);

    Object getByDiffusionIdAndEpgId(String key, String value, Continuation continuation);

    /**
     * This is the only method without a Continuation.
     */
    LiveData<List<RecordEntity>> observeItems();

    Object getByEpgId(String key, long min, long max, Continuation continuation);
}
