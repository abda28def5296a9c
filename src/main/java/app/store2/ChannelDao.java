/*
 * Declares Channel2 storage: a continuation-based list insert, full read, name lookup and
 * delete-all, plus LiveData and Flow views of all records; batch insert and delete come from
 * EntityBatchDao.
 */
package app.store2;

import androidx.lifecycle.LiveData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import program.Channel2;

import java.util.List;

public interface ChannelDao extends EntityBatchDao {

    Object insertList(List<String> list, Continuation<? super List<Channel2>> continuation);

    Object getAll(Continuation<? super List<Channel2>> continuation);

    LiveData<List<Channel2>> getAllLiveData();

    Flow<List<Channel2>> getAllFlow();

    Object getByName(String name, Continuation<? super Channel2> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
