/*
 * Declares access to favorite channel ids as a one-shot continuation read, LiveData and Flow
 * streams, and a delete-all, in addition to the inherited batch insert and delete.
 */
package app.store2;

import androidx.lifecycle.LiveData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.List;

public interface FavoriteChannelDao extends EntityBatchDao {

    Flow<List<String>> getChannelIdsFlow();

    Object getChannelIds(Continuation<? super List<String>> continuation);

    LiveData<List<String>> getChannelIdsLiveData();

    Object deleteAll(Continuation<? super Unit> continuation);
}
