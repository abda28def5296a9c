/*
 * Packages the arguments for an in-app button as a two-argument Kotlin function. The constructor
 * captures them, and each invoke replays them into WelbeViaComposableKt.recomposeInAppButton with
 * the Composer and change flags the caller supplies.
 */
package app.welbevia.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import inapp.messages.ButtonStyle;

public final class ButtonLambda implements Function2 {

    public final Modifier modifier;
    public final String text;
    public final ButtonStyle buttonStyle;
    public final TextStyle textStyle;
    public final boolean enabled;
    public final boolean loading;
    public final float elevation;
    public final Function0 icon;
    public final int iconResId;
    public final int labelResId;

    public ButtonLambda(Modifier modifier, String text, ButtonStyle buttonStyle, TextStyle textStyle, boolean enabled, boolean loading, float elevation, Function0 icon, int iconResId, int labelResId) {
        this.modifier = modifier;
        this.text = text;
        this.buttonStyle = buttonStyle;
        this.textStyle = textStyle;
        this.enabled = enabled;
        this.loading = loading;
        this.elevation = elevation;
        this.icon = icon;
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }

    @Override
    public final Object invoke(Object o, Object p1) {

        Composer $composer = (Composer) o;
        Integer $changed = (Integer) p1;

        return WelbeViaComposableKt.recomposeInAppButton(modifier, text, buttonStyle, textStyle, enabled, loading, elevation, icon, iconResId, labelResId, $composer, $changed);
    }
}
