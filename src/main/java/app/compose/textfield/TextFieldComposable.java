/*
 * Captures every argument for OutlinedTextFieldKt2.textField when it is constructed, then replays
 * that call each time it is invoked as a two-argument function with a Composer and an Integer. All
 * fields are final, so repeated invokes differ only in the composer and the int passed in. Values
 * are forwarded as given, and nothing here validates them or fills in defaults.
 */
package app.compose.textfield;

import androidx.compose.foundation.text.KeyboardActions;
import androidx.compose.foundation.text.KeyboardOptions;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.input.VisualTransformation;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TextFieldComposable implements Function2 {
    public final Function1 onValueChange;
    public final String label;
    public final Modifier modifier;
    public final Function2 placeholder;
    public final String value;
    public final boolean singleLine;
    public final boolean enabled;
    public final boolean readOnly;
    public final VisualTransformation visualTransformation;
    public final KeyboardOptions keyboardOptions;
    public final KeyboardActions keyboardActions;
    public final Function2 leadingIcon;
    public final Function2 trailingIcon;
    public final int minLines;
    public final int maxLines;
    public final int defaultFlags;

    /**
     * This parameter order matches the argument order in the textField call inside invoke, so keep
     * the two in step when editing. The adjacent singleLine, enabled and readOnly booleans, the
     * two icon Function2s and the three trailing ints would all still compile if swapped, while
     * silently changing behaviour.
     */
    public TextFieldComposable(String label, Function1 onValueChange, Modifier modifier, Function2 placeholder, String value, boolean singleLine, boolean enabled, boolean readOnly, VisualTransformation visualTransformation, KeyboardOptions keyboardOptions, KeyboardActions keyboardActions, Function2 leadingIcon, Function2 trailingIcon, int minLines, int maxLines, int defaultFlags) {
        this.label = label;
        this.onValueChange = onValueChange;
        this.modifier = modifier;
        this.placeholder = placeholder;
        this.value = value;
        this.singleLine = singleLine;
        this.enabled = enabled;
        this.readOnly = readOnly;
        this.visualTransformation = visualTransformation;
        this.keyboardOptions = keyboardOptions;
        this.keyboardActions = keyboardActions;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.minLines = minLines;
        this.maxLines = maxLines;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        // o must be a Composer and o2 an Integer, or the casts throw ClassCastException. The value
        // returned by textField is passed back as is.
        return OutlinedTextFieldKt2.textField(this.label, this.onValueChange, this.modifier, this.placeholder, this.value, this.singleLine, this.enabled, this.readOnly, this.visualTransformation, this.keyboardOptions, this.keyboardActions, this.leadingIcon, this.trailingIcon, this.minLines, this.maxLines, this.defaultFlags, (Composer)o, (Integer)o2);
    }
}
