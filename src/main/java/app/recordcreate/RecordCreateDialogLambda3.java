/*
 * Outermost dialog composable, which applies Gen8Theme around lambda 2's Surface content with the
 * same skip and tracing pattern as the nested lambdas.
 */
package app.recordcreate;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import app.theme3.Gen8ThemeKt;

import kotlin.jvm.functions.Function2;

final class RecordCreateDialogLambda3 implements Function2 {
    public static final RecordCreateDialogLambda3 INSTANCE = new RecordCreateDialogLambda3();

    public final void renderContent(Composer composer, int changed) {
        // An unchanged call under a skipping composer jumps to the group end, so the theme is not
        // applied again.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-926029631, changed, -1, "com.welvelia.android.gen8.core.app.record.dialog.create.ComposableSingletons$RecordCreateBottomDialogFragmentKt.lambda-3.<anonymous> (RecordCreateBottomDialogFragment.kt:158)");
        }
        // The trailing 1 requests the default value for the theme's first argument.
        Gen8ThemeKt.Gen8Theme(false, RecordCreateDialogComposables.INSTANCE.getLambda2(), composer, 48, 1);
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
