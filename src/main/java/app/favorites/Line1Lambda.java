/*
 * Innermost of the three ChannelsComposables lambdas: renders the reminder settings screen with
 * TopAppBarState.NoTopAppBar, wrapped in trace events that run only while tracing is on.
 */
package app.favorites;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import app.browse.TopAppBarState;

import app.reminder2.ReminderSettingsScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class Line1Lambda implements Function2 {
    public static final Line1Lambda INSTANCE = new Line1Lambda();

    Line1Lambda() {
    }

    public final void content(Composer composer, int i) {
        // When the low two change bits equal 2 and the composer can skip, skipToGroupEnd keeps the
        // last output instead of running the body again.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // The trace key matches the key given to lambda1 in ChannelsComposables, so trace
            // events line up with that holder entry.
            ComposerKt.traceEventStart(1053705474, i, -1, "com.welvelia.android.gen8.core.app.fip.settings.ComposableSingletons$ReminderSettingsFragmentKt.lambda-1.<anonymous> (ReminderSettingsFragment.kt:25)");
        }
        ReminderSettingsScreenKt.reminderSettingsScreen(TopAppBarState.NoTopAppBar.INSTANCE, composer, 6);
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
