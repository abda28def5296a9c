/*
 * Captures every argument for OutlinedTextFieldKt2.dropdownField when it is constructed, then
 * replays that call each time it is invoked as a two-argument function with a Composer and an
 * Integer. All fields are final, so each invoke makes exactly the same call and only the composer
 * and the int change. Values pass through untouched, and nothing here checks them or supplies
 * defaults.
 */
package app.compose.textfield;

import androidx.compose.foundation.text.KeyboardActions;
import androidx.compose.foundation.text.KeyboardOptions;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DecorationTextFieldComposable implements Function2 {
    public final Function1 onValueChange;
    public final String label;
    public final List values;
    public final Function1 onClick;
    public final Function1 onDismiss;
    public final Function2 content;
    public final String hint;
    public final boolean singleLine;
    public final boolean enabled;
    public final Modifier modifier;
    public final KeyboardOptions keyboardOptions;
    public final KeyboardActions keyboardActions;
    public final Function2 leading;
    public final Function2 trailing;
    public final int minLines;
    public final int maxLines;
    public final int defaultFlags;

    /**
     * This parameter order matches the argument order that invoke passes to dropdownField. When
     * adding or moving a parameter, keep both lists in step. Several neighbours share a type, such
     * as the Function1 and Function2 callbacks and the three trailing ints, so a swap would still
     * compile.
     */
    public DecorationTextFieldComposable(String label, Function1 onValueChange, List values, Function1 onClick, Function1 onDismiss, Function2 content, String hint, boolean singleLine, boolean enabled, Modifier modifier, KeyboardOptions keyboardOptions, KeyboardActions keyboardActions, Function2 leading, Function2 trailing, int minLines, int maxLines, int defaultFlags) {
        this.label = label;
        this.onValueChange = onValueChange;
        this.values = values;
        this.onClick = onClick;
        this.onDismiss = onDismiss;
        this.content = content;
        this.hint = hint;
        this.singleLine = singleLine;
        this.enabled = enabled;
        this.modifier = modifier;
        this.keyboardOptions = keyboardOptions;
        this.keyboardActions = keyboardActions;
        this.leading = leading;
        this.trailing = trailing;
        this.minLines = minLines;
        this.maxLines = maxLines;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        // o must be a Composer and o2 an Integer, or the casts throw ClassCastException. Whatever
        // dropdownField returns is handed back unchanged.
        return OutlinedTextFieldKt2.dropdownField(this.label, this.onValueChange, this.values, this.onClick, this.onDismiss, this.content, this.hint, this.singleLine, this.enabled, this.modifier, this.keyboardOptions, this.keyboardActions, this.leading, this.trailing, this.minLines, this.maxLines, this.defaultFlags, (Composer)o, (Integer)o2);
    }
}
