package app.core.text;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import java.util.ArrayList;
import java.util.Collection;

public abstract class UiTextFormatter {

    public static final Object[] format(Object[] objArr, Composer composer, int i) {
        return formatArgs(objArr, composer, i);
    }

    /**
     * Output keeps the length and order of the input. An empty array gives an empty array.
     */
    private static final Object[] formatArgs(Object[] objArr, Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(914156392, i, -1, "com.welvelia.android.gen8.core.utils.formattingUiText (UiText.kt:121)");
        }
        Collection arrayList = new ArrayList(objArr.length);
        for (Object obj : objArr) {
            // Only CastStatusText values are turned into text with this composer. E.g. [status, 3]
            // becomes [its text, 3].
            if ((obj instanceof CastStatusText)) {
                obj = ((CastStatusText) obj).getText(composer, 0);
            }
            arrayList.add(obj);
        }
        Object[] array = arrayList.toArray(new Object[0]);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return array;
    }
}
