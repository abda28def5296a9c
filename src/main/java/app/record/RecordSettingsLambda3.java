/*
 * Outermost lambda: it applies Gen8Theme with false as its first argument and the second lambda as
 * content, so the surface and the settings screen render inside the theme.
 */
package app.record;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.theme3.Gen8ThemeKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

final class RecordSettingsLambda3 implements Function2 {
    public static final RecordSettingsLambda3 INSTANCE = new RecordSettingsLambda3();

    public final void render(Composer composer, int i) {
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-987562533, i, -1, "com.welvelia.android.gen8.core.app.record.ComposableSingletons$RecordSettingsFragmentKt.lambda-3.<anonymous> (RecordSettingsFragment.kt:22)");
        }
        // Lambda 2 is read through the singleton at render time instead of being captured, so this
        // call uses whatever the static field holds at that moment.
        Gen8ThemeKt.Gen8Theme(false, RecordSettingsComposables.INSTANCE.getLambda2(), composer, 48, 1);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        render((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}
