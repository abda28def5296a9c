package ui.animation;

import androidx.compose.material3.windowsizeclass.WindowSizeClass;
import androidx.compose.runtime.Composer;

import pm.a_2;
import pm.l_2;
import pm.p_2;
import pm.q_2;

/**
 * Holds the picker, title, slots and flags for showAnimationScreen, so the call can run as a
 * two-argument lambda. Only the Composer and the changed flags vary per invocation.
 */
public final class SizedPickerContentLambda implements p_2 {
    public final WindowSizeClass windowSizeClass;
    public final HomeViewModel picker;
    public final String title;
    public final p_2 content;
    public final l_2 header;
    public final q_2 footer;
    public final a_2 leading;
    public final a_2 trailing;
    public final int flags;

    public SizedPickerContentLambda(WindowSizeClass windowSizeClass, HomeViewModel picker, String title, p_2 content, l_2 header, q_2 footer, a_2 leading, a_2 trailing, int flags) {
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
        // p2 must be a boxed Integer. A Long or other Number type throws ClassCastException here.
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
