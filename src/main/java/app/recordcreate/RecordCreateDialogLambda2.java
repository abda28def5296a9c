/*
 * Composable body that places lambda 1's banner content inside a Surface, using the same skip
 * check and optional tracing as the other dialog lambdas.
 */
package app.recordcreate;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

final class RecordCreateDialogLambda2 implements Function2 {
    public static final RecordCreateDialogLambda2 INSTANCE = new RecordCreateDialogLambda2();

    public final void renderContent(Composer composer, int changed) {
        // Skipping applies only when the low two bits of changed are 2 and the composer is
        // currently skipping.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // Trace start and end are emitted as a pair, and both are guarded by the same tracing
        // check.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-94599050, changed, -1, "com.welvelia.android.gen8.core.app.record.dialog.create.ComposableSingletons$RecordCreateBottomDialogFragmentKt.lambda-2.<anonymous> (RecordCreateBottomDialogFragment.kt:159)");
        }
        // Wraps lambda 1 in a Surface with every other argument left at its default.
        app.records.ComposeCalls.surface(RecordCreateDialogComposables.INSTANCE.getLambda1(), composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        renderContent((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}
