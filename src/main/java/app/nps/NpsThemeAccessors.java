package app.nps;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

/**
 * Reads the NPS theme values from composition locals. Each getter must run inside composition and
 * returns whatever the nearest provider supplies.
 */
public final class NpsThemeAccessors {
    public static final NpsThemeAccessors INSTANCE;

    private NpsThemeAccessors() {
    }

    public final NpsColors getColorScheme(Composer $composer, int $changed) {
        NpsColors colors;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-147082424, $changed, -1, "com.dalrera.android.services.core.ui.nps.NpsTheme.<get-colorScheme> (NpsTheme.kt:27)");
        }

        // The cast fails if a provider supplies another type under this local.
        colors = (NpsColors) $composer.consume(NpsThemeKt.getLocalColors());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return colors;
    }

    public final NpsTypography getTypography(Composer $composer, int $changed) {
        NpsTypography typography;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1855625879, $changed, -1, "com.dalrera.android.services.core.ui.nps.NpsTheme.<get-typography> (NpsTheme.kt:35)");
        }

        typography = (NpsTypography) $composer.consume(NpsThemeKt.getLocalTypography());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return typography;
    }

    public final NpsDimensions getDimensions(Composer $composer, int $changed) {
        NpsDimensions dimensions;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-213818805, $changed, -1, "com.dalrera.android.services.core.ui.nps.NpsTheme.<get-dimensions> (NpsTheme.kt:43)");
        }

        dimensions = (NpsDimensions) $composer.consume(NpsThemeKt.getLocalDimensions());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return dimensions;
    }

    public final NpsShapes getShapes(Composer $composer, int $changed) {
        NpsShapes shapes;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1755161114, $changed, -1, "com.dalrera.android.services.core.ui.nps.NpsTheme.<get-shapes> (NpsTheme.kt:51)");
        }

        shapes = (NpsShapes) $composer.consume(NpsThemeKt.getLocalShapes());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return shapes;
    }

    public final NpsDisplays getDisplays(Composer $composer, int $changed) {
        NpsDisplays displays;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1827912793, $changed, -1, "com.dalrera.android.services.core.ui.nps.NpsTheme.<get-displays> (NpsTheme.kt:56)");
        }

        // Displays are read from the layout local; no local named after displays is used.
        displays = (NpsDisplays) $composer.consume(NpsThemeKt.getLocalLayout());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return displays;
    }

    static {
        // Created in the static initializer, so INSTANCE is set before any getter can be reached.
        NpsThemeAccessors instance = new NpsThemeAccessors();
        INSTANCE = instance;
    }
}
