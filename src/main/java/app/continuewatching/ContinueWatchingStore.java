/*
 * Declares continue-watching storage by product and plurimedia id: deleteAll and insert are
 * suspend-style calls taking a Kotlin Continuation, while the observe lookups return LiveData of
 * ContinueWatchingModel.
 */
package app.continuewatching;

import androidx.lifecycle.LiveData;

import entity.ContinueWatchingModel;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface ContinueWatchingStore {

    Object deleteAll(Continuation<? super Unit> continuation);

    LiveData<ContinueWatchingModel> observeByPlurimediaId(String plurimediaId);

    LiveData<ContinueWatchingModel> observeByProductOrPlurimediaId(String productId, String plurimediaId);

    Object insert(ContinueWatchingModel model, Continuation<? super Long> continuation);

    LiveData<ContinueWatchingModel> observeByProductId(String productId);

}
