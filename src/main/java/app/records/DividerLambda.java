/*
 * Singleton composable that draws one divider through ComposeCalls.divider, with trace events
 * keyed like RecordsScreenComposables.lambda1.
 */
package app.records;

import androidx.compose.material3.DividerKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class DividerLambda implements Function2 {
    public static final DividerLambda INSTANCE = new DividerLambda();

    DividerLambda() {
    }

    public final void content(Composer composer, int i) {
        // When the low two change bits equal 2 and the composer can skip, the group is ended
        // without drawing the divider again.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-811929515, i, -1, "com.welvelia.android.gen8.core.ui.record.ComposableSingletons$RecordsScreenKt.lambda-1.<anonymous> (RecordsScreen.kt:289)");
        }
        // divider receives only the composer and a zero flag word; no layout or color arguments
        // come from here.
        ComposeCalls.divider(composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        content((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}
