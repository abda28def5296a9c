package app.store2;

import androidx.lifecycle.LiveData;

import core.Unit;
import kotlin.coroutines.Continuation;
import flow.Flow;

import java.util.List;

/**
 * Channel access as suspending one-shot calls, as LiveData and as a Flow, plus bulk insert and
 * delete.
 */
public interface ChannelDao extends EntityBatchDao {

    Object insertList(List list, Continuation<? super Unit> continuation);

    Object getAll(Continuation<? super List> continuation);

    LiveData<List> getAllLiveData();

    Flow<List> getAllFlow();

    Object getByName(String str, Continuation continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
