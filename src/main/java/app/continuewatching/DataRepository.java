/*
 * Storage contract for ContentSource records keyed by product id and plurimedia id. Calls taking a
 * Continuation do one-shot reads, inserts and delete-all and complete asynchronously. The LiveData
 * methods instead let observers follow a record found by either id or by both.
 */
package app.continuewatching;

import androidx.lifecycle.LiveData;

import entity.ContentSource;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface DataRepository {
	public Object deleteAll(Continuation<? super Unit> continuation);
	
	public LiveData<ContentSource> observeByProductOrPlurimediaId(String productId, String plurimediaId);
	
	public Object insert(ContentSource contentSource, Continuation<? super Long> continuation);
	
	public Object getByProductId(String productId, Continuation<? super ContentSource> continuation);
	
	public LiveData<ContentSource> observeByProductId(String productId);
	
	public Object getByPlurimediaId(String plurimediaId, Continuation<? super ContentSource> continuation);
	
	public LiveData<ContentSource> observeByPlurimediaId(String plurimediaId);

	public Object getByProductOrPlurimediaId(String productId, String plurimediaId, Continuation<? super ContentSource> continuation);
}
