package app.data;

import androidx.lifecycle.LiveData;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface ItemRepository extends ItemWriter {
    /**
     * List is raw, so element types go unchecked.
     */
    Object insertList(List items, Continuation continuation);

    Object countAll(Continuation continuation);

    Object findByKey(String key, String value, Continuation continuation);

    /**
     * This is the only method without a Continuation; the raw LiveData leaves the element type
     * unchecked.
     */
    LiveData observeItems();

    Object queryRange(String key, long min, long max, Continuation continuation);
}
