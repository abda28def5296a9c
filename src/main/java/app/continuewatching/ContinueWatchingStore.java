package app.continuewatching;

import androidx.lifecycle.LiveData;

import b7.ContinueWatchingModel;

import kotlin.coroutines.Continuation;

/**
 * Writes take a Continuation for coroutine callers. The observe methods return LiveData instead.
 */
public interface ContinueWatchingStore {

    Object deleteAll(Continuation continuation);

    LiveData observeByPlurimediaId(String plurimediaId);

    LiveData observeByProductOrPlurimediaId(String productId, String plurimediaId);

    Object insert(ContinueWatchingModel model, Continuation continuation);

    LiveData observeByProductId(String productId);

}
