/*
 * Outermost ChannelsComposables lambda: wraps lambda2 in Gen8Theme with false as its first
 * argument, so the full chain runs theme, then surface, then reminder settings screen.
 */
package app.favorites;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.theme3.Gen8ThemeKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class Line3Lambda implements Function2 {
    public static final Line3Lambda INSTANCE = new Line3Lambda();

    Line3Lambda() {
    }

    public final void content(Composer composer, int i) {
        // Skips the body when the low change bits equal 2 and the composer allows skipping.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1714251208, i, -1, "com.welvelia.android.gen8.core.app.fip.settings.ComposableSingletons$ReminderSettingsFragmentKt.lambda-3.<anonymous> (ReminderSettingsFragment.kt:23)");
        }
        // lambda2 is fetched through ChannelsComposables.INSTANCE on each run, like the other
        // layers.
        Gen8ThemeKt.Gen8Theme(false, ChannelsComposables.INSTANCE.getLambda2(), composer, 48, 1);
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
