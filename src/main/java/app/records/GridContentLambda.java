/*
 * Captures a records list, view model, click handler, context and expanded state, and when the
 * lazy grid calls it with its LazyGridScope, hands all of them to RecordsGridContent.buildItems.
 */
package app.records;

import android.content.Context;

import androidx.compose.foundation.lazy.grid.LazyGridScope;
import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class GridContentLambda implements Function1 {
    public final List items;
    public final RecordsViewModel callbacks;
    public final Function1 onItemClick;
    public final Context context;
    public final MutableState expandedState;

    public GridContentLambda(List list, RecordsViewModel recordsViewModel, Function1 function1, Context context, MutableState mutableState) {
        this.items = list;
        this.callbacks = recordsViewModel;
        this.onItemClick = function1;
        this.context = context;
        this.expandedState = mutableState;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a LazyGridScope or the cast throws ClassCastException; whatever
        // buildItems returns is passed back unchanged.
        return RecordsGridContent.buildItems(this.items, this.callbacks, this.onItemClick, this.context, this.expandedState, (LazyGridScope) obj);
    }
}
