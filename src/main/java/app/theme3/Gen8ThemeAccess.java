package app.theme3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

/**
 * Reads theme values from Gen8ThemeKt's composition locals; callable only during composition.
 */
public final class Gen8ThemeAccess {
    public static final int $stable = 0;
    public static final Gen8ThemeAccess INSTANCE = new Gen8ThemeAccess();

    private Gen8ThemeAccess() {
    }

    public final Gen8Colors getColors(Composer $composer, int i) {
        // Each getter wraps consume in its own replace group with a fixed key; start and end must
        // stay paired.
        $composer.startReplaceGroup(-105788383);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-105788383, i, -1, "com.welvelia.android.gen8.theme.compose.Gen8Theme.<get-colors> (Theme.kt:102)");
        }
        // Returns the nearest provided colors, or the composition local's default when none is
        // provided.
        Gen8Colors $this$consume = (Gen8Colors) $composer.consume(Gen8ThemeKt.getLocalGen8Colors());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        $composer.endReplaceGroup();
        return $this$consume;
    }

    public final Gen8Dimensions getDimens(Composer $composer, int i) {
        $composer.startReplaceGroup(945180826);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(945180826, i, -1, "com.welvelia.android.gen8.theme.compose.Gen8Theme.<get-dimens> (Theme.kt:106)");
        }
        Gen8Dimensions $this$consume = (Gen8Dimensions) $composer.consume(Gen8ThemeKt.getLocalGen8Dimensions());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        $composer.endReplaceGroup();
        return $this$consume;
    }
}
