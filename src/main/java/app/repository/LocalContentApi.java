package app.repository;

import androidx.lifecycle.LiveData;

import app.content.Universe;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface LocalContentApi {
    Object clearLocalContent(Continuation continuation);

    Object countLocalContents(Continuation continuation);

    Object deleteLocalContent(String contentId, String parentId, Continuation continuation);

    Object deleteLocalList(List items, Continuation continuation);

    Object getLocalContents(Continuation continuation);

    /**
     * Returns LiveData directly instead of suspending. The entry is identified by contentId
     * together with parentId, as in saveLocalContent and deleteLocalContent.
     */
    LiveData observeLocalContent(String contentId, String parentId, Universe universe);

    LiveData observeLocalList(String contentId, String parentId);

    Object saveLocalContent(String contentId, String parentId, Universe universe, Continuation continuation);

    Object saveLocalList(List items, Continuation continuation);

    Object updateLocalContent(String contentId, String parentId, Universe universe, Continuation continuation);
}
