package app.continuewatching;

import androidx.lifecycle.LiveData;

import content.ContentSource;
import kotlin.coroutines.Continuation;

/**
 * Methods taking a Continuation suspend and complete through it. Methods returning LiveData return
 * at once for observation.
 */
public interface DataRepository {
	public Object getItem(Continuation continuation);
	
	public LiveData getLD(String item, String source);
	
	public Object receiveRequest(ContentSource contentSource, Continuation continuation);
	
	public Object refreshData(String source, Continuation continuation);
	
	public LiveData getFlow(String source);
	
	public Object getStatus(String source, Continuation continuation);
	
	public LiveData observeData(String item);

	public Object updateData(String item, String source, Continuation continuation);
}
