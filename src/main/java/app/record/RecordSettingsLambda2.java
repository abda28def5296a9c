package app.record;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

final class RecordSettingsLambda2 implements Function2 {
    public static final RecordSettingsLambda2 INSTANCE = new RecordSettingsLambda2();

    public final void render(Composer composer, int i) {
        // The low two bits equal to 2 mean unchanged inputs. When skipping is also allowed, the
        // group is skipped and Surface is not re-emitted.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1770614864, i, -1, "com.welvelia.android.gen8.core.app.record.ComposableSingletons$RecordSettingsFragmentKt.lambda-2.<anonymous> (RecordSettingsFragment.kt:23)");
        }
        // Wraps lambda 1 in a Surface with every leading argument left at its default. 127 sets
        // seven bits, one per null or zero argument passed.
        SurfaceKt.Surface_T9BRK9s(null, null, 0L, 0L, 0.0f, 0.0f, null, RecordSettingsComposables.INSTANCE.getLambda1(), composer, 12582912, 127);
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
