/*
 * Captures the arguments of AnimationScreen.showAnimationScreen, including a HomeViewModel and two
 * Function0 callbacks, leaving out only the composer and the changed int. Each invoke forwards the
 * stored values in declaration order, then the composer and the int it receives, so the full call
 * can be handed on as a two-argument composable lambda.
 */
package ui.animation;

import androidx.compose.material3.windowsizeclass.WindowSizeClass;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class SizedPickerContentLambda implements Function2 {
    public final WindowSizeClass windowSizeClass;
    public final HomeViewModel picker;
    public final String title;
    public final Function2 content;
    public final Function1 header;
    public final Function3 footer;
    public final Function0 leading;
    public final Function0 trailing;
    public final int flags;

    /**
     * leading comes before trailing, and both are Function0, so swapping them at the call site
     * still compiles but reverses their roles in showAnimationScreen.
     */
    public SizedPickerContentLambda(WindowSizeClass windowSizeClass, HomeViewModel picker, String title, Function2 content, Function1 header, Function3 footer, Function0 leading, Function0 trailing, int flags) {
        this.windowSizeClass = windowSizeClass;
        this.picker = picker;
        this.title = title;
        this.content = content;
        this.header = header;
        this.footer = footer;
        this.leading = leading;
        this.trailing = trailing;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p2 is cast straight to Integer, so a caller must pass a boxed int, since any other
        // Number type throws ClassCastException.
        return AnimationScreen.showAnimationScreen(
                this.windowSizeClass,
                this.picker,
                this.title,
                this.content,
                this.header,
                this.footer,
                this.leading,
                this.trailing,
                this.flags,
                (Composer) p1,
                ((Integer) p2).intValue()
        );
    }
}
