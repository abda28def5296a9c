/*
 * Prepares format arguments for Compose UI text. Each CastStatusText argument is replaced by the
 * text it produces in the current composition, and every other argument passes through as it is.
 * The result keeps the original order and length. The work is wrapped in trace events only while
 * Compose tracing is active.
 */
package app.core.text;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.ArrayList;
import java.util.Collection;

public abstract class UiTextFormatter {

    public static final Object[] format(Object[] args, Composer composer, int changed) {
        return formatArgs(args, composer, changed);
    }

    private static final Object[] formatArgs(Object[] args, Composer composer, int changed) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(914156392, changed, -1, "com.welvelia.android.gen8.core.utils.formattingUiText (UiText.kt:121)");
        }
        // The list is sized to args.length because each input adds exactly one output, so an empty
        // args array gives an empty result array.
        Collection arrayList = new ArrayList(args.length);
        for (Object arg : args) {
            if ((arg instanceof CastStatusText)) {
                arg = ((CastStatusText) arg).getText(composer, 0);
            }
            arrayList.add(arg);
        }
        Object[] array = arrayList.toArray(new Object[0]);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return array;
    }
}
