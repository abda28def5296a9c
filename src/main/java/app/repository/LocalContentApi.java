/*
 * Contract for locally stored content lists. It offers suspending save, update, delete, count,
 * list and clear calls, which return DataResult, except delete, which yields a ContinueWatching,
 * and clear, which yields Unit. Two synchronous methods return LiveData that the caller observes
 * for changes to one content item, keyed by content id and parent id.
 */
package app.repository;

import androidx.lifecycle.LiveData;

import app.content.Universe;

import java.util.List;

import com.dalrera.android.services.common.api.data.DataResult;
import app.content.ContinueWatching;
import channel.UniverseRequest;
import kotlin.coroutines.Continuation;

public interface LocalContentApi {
    Object clearLocalContent(Continuation<? super kotlin.Unit> continuation);

    Object countLocalContents(Continuation<? super DataResult<?>> continuation);

    Object deleteLocalContent(String contentId, String parentId, Continuation<? super ContinueWatching> continuation);

    Object deleteLocalList(List<UniverseRequest> items, Continuation<? super DataResult<?>> continuation);

    Object getLocalContents(Continuation<? super DataResult<?>> continuation);

    /**
     * Returns a LiveData at once instead of suspending; the caller observes it for the Boolean
     * state of one content in one universe.
     */
    LiveData<Boolean> observeLocalContent(String contentId, String parentId, Universe universe);

    LiveData<ContinueWatching> observeLocalList(String contentId, String parentId);

    Object saveLocalContent(String contentId, String parentId, Universe universe, Continuation<? super DataResult<?>> continuation);

    Object saveLocalList(List<String> items, Continuation<? super DataResult<?>> continuation);

    Object updateLocalContent(String contentId, String parentId, Universe universe, Continuation<? super DataResult<?>> continuation);
}
