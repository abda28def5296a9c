/*
 * Captures every argument of a time-check dialog call so it can run later as a two-argument Kotlin
 * function. invoke receives a Composer and an Integer flags value. It forwards them, after all
 * eighteen stored values in constructor order, to CheckTimeBackgroundKt.showCheckTimeBackground.
 * The fields are final and set only in the constructor, so every invoke repeats the same call with
 * the same captured values.
 */
package app.timecheck;

import androidx.compose.material3.ButtonColors;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.window.DialogProperties;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function0;

public final class AlertDialogContent implements Function2 {
    public final Modifier modifier;
    public final CheckTimeViewModel viewModel;
    public final Function0 onDismiss;
    public final Function0 onConfirm;
    public final Function2 content;
    public final String title;
    public final Modifier titleModifier;
    public final String text;
    public final Modifier textModifier;
    public final Shape shape;
    public final ButtonColors buttonColors;
    public final long containerColor;
    public final float elevation;
    public final float spacing;
    public final DialogProperties properties;
    /**
     * The three int flags are stored unchanged and passed back to showCheckTimeBackground on each
     * invoke; nothing here reads or alters them.
     */
    public final int changedFlags;
    public final int moreChangedFlags;
    public final int defaultFlags;

    public AlertDialogContent(Modifier modifier, CheckTimeViewModel viewModel, Function0 onDismiss, Function0 onConfirm, Function2 content, String title, Modifier titleModifier, String text, Modifier textModifier, Shape shape, ButtonColors buttonColors, long containerColor, float elevation, float spacing, DialogProperties properties, int changedFlags, int moreChangedFlags, int defaultFlags) {
        this.modifier = modifier;
        this.viewModel = viewModel;
        this.onDismiss = onDismiss;
        this.onConfirm = onConfirm;
        this.content = content;
        this.title = title;
        this.titleModifier = titleModifier;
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
     * A first argument that is not a Composer throws ClassCastException. A null flags argument
     * fails on unboxing, and a non-Integer flags argument throws ClassCastException, before any
     * call is made.
     */
    @Override
    public final Object invoke(Object composer, Object flags) {
        return CheckTimeBackgroundKt.showCheckTimeBackground(this.modifier, this.viewModel, this.onDismiss, this.onConfirm, this.content, this.title, this.titleModifier, this.text, this.textModifier, this.shape, this.buttonColors, this.containerColor, this.elevation, this.spacing, this.properties, this.changedFlags, this.moreChangedFlags, this.defaultFlags, (Composer) composer, ((Integer) flags).intValue());
    }
}
