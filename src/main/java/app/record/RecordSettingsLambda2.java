/*
 * Middle lambda: it wraps the content from RecordSettingsComposables.getLambda1 in a surface, and
 * the third lambda passes it in as its own content.
 */
package app.record;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

final class RecordSettingsLambda2 implements Function2 {
    public static final RecordSettingsLambda2 INSTANCE = new RecordSettingsLambda2();

    public final void render(Composer composer, int i) {
        // Uses the same skip test as the other two lambdas: when the low two bits equal 2 and the
        // composer is skipping, nothing is emitted.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1770614864, i, -1, "com.welvelia.android.gen8.core.app.record.ComposableSingletons$RecordSettingsFragmentKt.lambda-2.<anonymous> (RecordSettingsFragment.kt:23)");
        }
        // Wraps lambda 1 in a Surface with every other argument left at its default.
        app.records.ComposeCalls.surface(RecordSettingsComposables.INSTANCE.getLambda1(), composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Unboxes the changed mask from any Number before rendering, then returns Unit.
        render((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}
