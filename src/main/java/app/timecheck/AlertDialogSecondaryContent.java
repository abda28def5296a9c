/*
 * Holds the arguments of a time-check dialog call, without the view model, so it can run later as
 * a two-argument Kotlin function. invoke forwards the seventeen stored values, then the Composer
 * and Integer flags it receives, to CheckTimeBackgroundKt.showCheckTimeDialog. The fields are
 * final and set once, so repeated invokes make identical calls.
 */
package app.timecheck;

import androidx.compose.material3.ButtonColors;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.window.DialogProperties;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

public final class AlertDialogSecondaryContent implements Function2 {
    public final Modifier modifier;
    public final Function0 onDismiss;
    public final Function0 onConfirm;
    public final Function2 content;
    /**
     * titleModifier comes before title here, matching the order in which they are passed to
     * showCheckTimeDialog; keep the constructor and call orders aligned when editing.
     */
    public final Modifier titleModifier;
    public final String title;
    public final String text;
    public final Modifier textModifier;
    public final Shape shape;
    public final ButtonColors buttonColors;
    public final long containerColor;
    public final float elevation;
    public final float spacing;
    public final DialogProperties properties;
    /**
     * The three flag ints pass through untouched to showCheckTimeDialog.
     */
    public final int changedFlags;
    public final int moreChangedFlags;
    public final int defaultFlags;

    public AlertDialogSecondaryContent(Modifier modifier, Function0 onDismiss, Function0 onConfirm, Function2 content, Modifier titleModifier, String title, String text, Modifier textModifier, Shape shape, ButtonColors buttonColors, long containerColor, float elevation, float spacing, DialogProperties properties, int changedFlags, int moreChangedFlags, int defaultFlags) {
        this.modifier = modifier;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.content = content;
        this.titleModifier = titleModifier;
        this.title = title;
        this.text = text;
        this.textModifier = textModifier;
        this.shape = shape;
        this.buttonColors = buttonColors;
        this.containerColor = containerColor;
        this.elevation = elevation;
        this.spacing = spacing;
        this.properties = properties;
        this.changedFlags = changedFlags;
        this.moreChangedFlags = moreChangedFlags;
        this.defaultFlags = defaultFlags;
    }

    /**
     * The casts fail before anything is forwarded. A first argument that is not a Composer, or a
     * second that is not an Integer, throws ClassCastException. Null flags throw
     * NullPointerException on unboxing.
     */
    @Override
    public final Object invoke(Object composer, Object flags) {
        return CheckTimeBackgroundKt.showCheckTimeDialog(this.modifier, this.onDismiss, this.onConfirm, this.content, this.titleModifier, this.title, this.text, this.textModifier, this.shape, this.buttonColors, this.containerColor, this.elevation, this.spacing, this.properties, this.changedFlags, this.moreChangedFlags, this.defaultFlags, (Composer) composer, ((Integer) flags).intValue());
    }
}
