/*
 * Composable body that renders the selected-line banner. It skips itself when Compose reports no
 * changed inputs, and it wraps the call in trace events while tracing is active.
 */
package app.recordcreate;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import line.banner.SelectedLineBannerKt;

final class RecordCreateDialogLambda1 implements Function2 {
    public static final RecordCreateDialogLambda1 INSTANCE = new RecordCreateDialogLambda1();

    public final void renderContent(Composer composer, int changed) {
        // When the low two bits of changed equal 2 and the composer may skip, the previous output
        // is reused and nothing new is emitted.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-2113947909, changed, -1, "com.welvelia.android.gen8.core.app.record.dialog.create.ComposableSingletons$RecordCreateBottomDialogFragmentKt.lambda-1.<anonymous> (RecordCreateBottomDialogFragment.kt:160)");
        }
        // The first two arguments take their default values.
        SelectedLineBannerKt.SelectedLineBanner(null, false, composer, 0, 3);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    /**
     * Function2 entry point that unboxes the change flags and returns Unit, as a Kotlin lambda
     * must.
     */
    @Override
    public Object invoke(Object obj, Object obj2) {
        renderContent((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}
