/*
 * Packages the arguments for an auto-sizing text element as a two-argument Kotlin function. The
 * constructor captures them, and each invoke forwards them, with the supplied Composer and change
 * flags, to AutoSizeTextKt.AutoSizeTextBridge.
 */
package app.welbevia.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ContentLambda implements Function2 {

    public final Modifier modifier;
    public final String text;
    public final TextStyle textStyle;
    public final long color;
    public final int maxLines;
    public final long borderColor;
    public final long backgroundColor;
    public final int alignment;
    public final Function1 contentSlot;
    public final int iconResId;
    public final int labelResId;

    /**
     * backgroundColor comes before borderColor here, the reverse of the field declarations. invoke
     * keeps the constructor order when forwarding, so swapping the arguments at a call site swaps
     * the two colors.
     */
    public ContentLambda(Modifier modifier, String text, TextStyle textStyle, long color, int maxLines, long backgroundColor, long borderColor, int alignment, Function1 contentSlot, int iconResId, int labelResId) {
        this.modifier = modifier;
        this.text = text;
        this.textStyle = textStyle;
        this.color = color;
        this.maxLines = maxLines;
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.alignment = alignment;
        this.contentSlot = contentSlot;
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }

    @Override
    public final Object invoke(Object o, Object o2) {

        Composer $composer = (Composer) o;
        Integer $changed = (Integer) o2;

        return AutoSizeTextKt.AutoSizeTextBridge(modifier, text, textStyle, color, maxLines, backgroundColor, borderColor, alignment, contentSlot, iconResId, labelResId, $composer, $changed);
    }
}
