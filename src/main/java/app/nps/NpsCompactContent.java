/*
 * Holds every argument of one npsDialogWithHeader call so the call can be made later as a
 * two-argument function of a Composer and an Integer. The constructor stores each value once in a
 * final field. Each invoke passes those fields to NpsDialogKt.npsDialogWithHeader in declaration
 * order, followed by the two invoke arguments. No field changes after construction, so repeated
 * invocations pass identical captured inputs.
 */
package app.nps;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class NpsCompactContent implements Function2 {
    public final Modifier $modifier;
    public final NpsPromoteListener $listener;
    public final Function3 $choicePicker;
    public final String $title;
    public final String $message;
    public final String $positiveLabel;
    public final String $negativeLabel;
    public final String $dismissLabel;
    public final Function2 $content;
    public final kotlin.jvm.functions.Function0 $onPrimaryClick;
    public final kotlin.jvm.functions.Function0 $onSecondaryClick;
    /**
     * Together with the next two fields, this is handed through untouched as the change and
     * default flag ints of the target call; nothing here reads their bits.
     */
    public final int $$changed;
    public final int $$changed1;
    public final int $$default;

    public NpsCompactContent(Modifier modifier, NpsPromoteListener listener, Function3 choicePicker, String title, String message, String positiveLabel, String negativeLabel, String dismissLabel, Function2 content, kotlin.jvm.functions.Function0 onPrimaryClick, kotlin.jvm.functions.Function0 onSecondaryClick, int changed, int changed1, int defaultFlags) {
        this.$modifier = modifier;
        this.$listener = listener;
        this.$choicePicker = choicePicker;
        this.$title = title;
        this.$message = message;
        this.$positiveLabel = positiveLabel;
        this.$negativeLabel = negativeLabel;
        this.$dismissLabel = dismissLabel;
        this.$content = content;
        this.$onPrimaryClick = onPrimaryClick;
        this.$onSecondaryClick = onSecondaryClick;
        this.$$changed = changed;
        this.$$changed1 = changed1;
        this.$$default = defaultFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 must be a Composer and p2 an Integer, or the casts throw ClassCastException before
        // the dialog function runs.
        return NpsDialogKt.npsDialogWithHeader(this.$modifier, this.$listener, this.$choicePicker, this.$title, this.$message, this.$positiveLabel, this.$negativeLabel, this.$dismissLabel, this.$content, this.$onPrimaryClick, this.$onSecondaryClick, this.$$changed, this.$$changed1, this.$$default, (Composer) p1, (Integer) p2);
    }
}
