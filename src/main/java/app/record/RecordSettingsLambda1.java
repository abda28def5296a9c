/*
 * Renders the record settings screen with TopAppBarState.NoTopAppBar, as the innermost of the
 * three lambdas that RecordSettingsComposables holds.
 */
package app.record;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.browse.TopAppBarState;

import record.RecordSettingsScreenKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

final class RecordSettingsLambda1 implements Function2 {
    public static final RecordSettingsLambda1 INSTANCE = new RecordSettingsLambda1();

    public final void render(Composer composer, int i) {
        // Skips when the low two bits of the changed mask equal 2 and the composer allows
        // skipping. For example, with i = 6, 6 & 3 = 2, so a skipping composer jumps to the group
        // end and draws nothing.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1451442795, i, -1, "com.welvelia.android.gen8.core.app.record.ComposableSingletons$RecordSettingsFragmentKt.lambda-1.<anonymous> (RecordSettingsFragment.kt:24)");
        }
        RecordSettingsScreenKt.RecordSettingsScreen(TopAppBarState.NoTopAppBar.INSTANCE, composer, 6);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Adapts the Function2 call: the second argument must be a Number, and Unit is returned
        // because render produces no value.
        render((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}
