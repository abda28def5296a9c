/*
 * Middle layer of the ChannelsComposables chain: draws a Material3 Surface whose content is
 * lambda1, so the reminder settings screen sits on that surface.
 */
package app.favorites;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class Line2Lambda implements Function2 {
    public static final Line2Lambda INSTANCE = new Line2Lambda();

    Line2Lambda() {
    }

    public final void content(Composer composer, int i) {
        // Same skip rule as the other lambdas: change bits equal to 2 with a skipping composer end
        // the group without redrawing.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(657656317, i, -1, "com.welvelia.android.gen8.core.app.fip.settings.ComposableSingletons$ReminderSettingsFragmentKt.lambda-2.<anonymous> (ReminderSettingsFragment.kt:24)");
        }
        // Only the content slot is filled; the leading arguments are null or zero. lambda1 is read
        // through the getter on every run, and since the static field is not final, whatever it
        // holds then is what the surface shows.
        SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null, ChannelsComposables.INSTANCE.getLambda1(), composer, 12582912, 127);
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
