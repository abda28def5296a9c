package ui.animation;

import androidx.compose.material3.windowsizeclass.WindowSizeClass;
import androidx.compose.runtime.Composer;

import pm.a_2;
import pm.l_2;
import pm.p_2;
import pm.q_2;

/**
 * Holds every argument of showAnimationScreenCompact so the call can run as a two-argument lambda.
 * Only the Composer and the changed flags differ per call.
 */
public final class SizedContentLambda implements p_2 {
    public final WindowSizeClass windowSizeClass;
    public final String title;
    public final String subtitle;
    public final p_2 content;
    public final l_2 header;
    public final q_2 footer;
    public final a_2 leading;
    public final int flags;

    public SizedContentLambda(WindowSizeClass windowSizeClass, String title, String subtitle, p_2 content, l_2 header, q_2 footer, a_2 leading, int flags) {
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
        // p2 must be a boxed Integer. Another Number type throws ClassCastException, unlike the
        // Number cast used by the record lambdas.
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
