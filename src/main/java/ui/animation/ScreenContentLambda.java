/*
 * Stores every argument of AnimationView.animationView except the composer and the changed int, so
 * that call can be passed around as a two-argument composable lambda. Each invoke forwards the
 * stored values unchanged and in declaration order, then appends the composer and the int it
 * receives. Nothing is recomputed between calls, so repeated invokes with the same composer pass
 * identical captured values.
 */
package ui.animation;

import androidx.compose.material3.windowsizeclass.WindowSizeClass;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class ScreenContentLambda implements Function2 {
    public final WindowSizeClass windowSizeClass;
    public final AnimationUiState screenState;
    public final Function2 content;
    public final Function1 header;
    public final Function3 footer;
    public final Function0 leading;
    public final Modifier modifier;
    public final int flags;
    public final int extraFlags;

    /**
     * No argument is checked here, so a null is stored as given and reaches animationView on every
     * invoke.
     */
    public ScreenContentLambda(WindowSizeClass windowSizeClass, AnimationUiState screenState, Function2 content, Function1 header, Function3 footer, Function0 leading, Modifier modifier, int flags, int extraFlags) {
        this.windowSizeClass = windowSizeClass;
        this.screenState = screenState;
        this.content = content;
        this.header = header;
        this.footer = footer;
        this.leading = leading;
        this.modifier = modifier;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p2 is cast to Integer, not Number, so any boxed value of another numeric type throws
        // ClassCastException before animationView runs.
        return AnimationView.animationView(
                this.windowSizeClass,
                this.screenState,
                this.content,
                this.header,
                this.footer,
                this.leading,
                this.modifier,
                this.flags,
                this.extraFlags,
                (Composer) p1,
                ((Integer) p2).intValue()
        );
    }
}
