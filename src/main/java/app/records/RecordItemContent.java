/*
 * Captures all fourteen arguments of one record item call, including its three Compose flag words,
 * so the item can be run again later with a fresh composer: invoke forwards them unchanged, with
 * the composer and an Integer, to RecordsScreenKt.recordViewBridge.
 */
package app.records;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.dalrera.android.tv.live.model.Channel;
import com.dalrera.android.tv.record.model.Record;

import itemstate.RecordItemState;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

// Recomposes a record item with the arguments it was first called with.
public final class RecordItemContent implements Function2 {
    public final Modifier modifier;
    public final Record record;
    public final Channel channel;
    public final RecordItemState itemState;
    public final boolean selectionMode;
    public final Function1 onItemClick;
    public final Function1 onSelectionChange;
    public final boolean isSelected;
    public final boolean showSettings;
    public final boolean isEnabled;
    public final Function1 onSettingsClick;
    /**
     * changed, changed1 and defaults are bit sets carrying change and default information for the
     * item's parameters; they are forwarded as given and never examined here.
     */
    public final int changed;
    public final int changed1;
    public final int defaults;

    public RecordItemContent(Modifier modifier, Record record, Channel channel, RecordItemState itemState, boolean selectionMode, Function1 onItemClick, Function1 onSelectionChange, boolean isSelected, boolean showSettings, boolean isEnabled, Function1 onSettingsClick, int changed, int changed1, int defaults) {
        this.modifier = modifier;
        this.record = record;
        this.channel = channel;
        this.itemState = itemState;
        this.selectionMode = selectionMode;
        this.onItemClick = onItemClick;
        this.onSelectionChange = onSelectionChange;
        this.isSelected = isSelected;
        this.showSettings = showSettings;
        this.isEnabled = isEnabled;
        this.onSettingsClick = onSettingsClick;
        this.changed = changed;
        this.changed1 = changed1;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unlike the other lambdas here, which accept any Number, the second argument is cast
        // straight to Integer, so another Number type throws ClassCastException; the first must be
        // a Composer. The bridge's return value is returned as is.
        return RecordsScreenKt.recordViewBridge(this.modifier, this.record, this.channel, this.itemState, this.selectionMode, this.onItemClick, this.onSelectionChange, this.isSelected, this.showSettings, this.isEnabled, this.onSettingsClick, this.changed, this.changed1, this.defaults, (Composer) obj, (Integer) obj2);
    }
}
