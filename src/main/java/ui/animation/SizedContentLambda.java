/*
 * Captures the arguments of AnimationScreen.showAnimationScreenCompact, a title and a subtitle
 * string among them, leaving out only the composer and the changed int. Each invoke passes them on
 * in declaration order, followed by the composer and the int it receives, so this object can serve
 * wherever a two-argument composable lambda is expected.
 */
package ui.animation;

import androidx.compose.material3.windowsizeclass.WindowSizeClass;
import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class SizedContentLambda implements Function2 {
    public final WindowSizeClass windowSizeClass;
    public final String title;
    public final String subtitle;
    public final Function2 content;
    public final Function1 header;
    public final Function3 footer;
    public final Function0 leading;
    public final int flags;

    /**
     * Title and subtitle are both Strings, so swapping them here still compiles but swaps what is
     * passed on; nothing is validated.
     */
    public SizedContentLambda(WindowSizeClass windowSizeClass, String title, String subtitle, Function2 content, Function1 header, Function3 footer, Function0 leading, int flags) {
        this.windowSizeClass = windowSizeClass;
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
        this.header = header;
        this.footer = footer;
        this.leading = leading;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The second parameter must be an Integer, because a Long or another Number fails the
        // cast.
        return AnimationScreen.showAnimationScreenCompact(
                this.windowSizeClass,
                this.title,
                this.subtitle,
                this.content,
                this.header,
                this.footer,
                this.leading,
                this.flags,
                (Composer) p1,
                ((Integer) p2).intValue()
        );
    }
}
