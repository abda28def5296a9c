/*
 * Gives composables access to the privacy UI's theme values through one shared instance. Each
 * getter reads a composition local from PrivacyLocals with Composer.consume and casts it to its
 * specific type, so it must be called while composing, and a provided value of another type makes
 * the cast throw ClassCastException. When Compose tracing is active, each lookup is bracketed by
 * traceEventStart and traceEventEnd so it appears as its own trace section.
 */
package app.privacy3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

public final class PrivacyTheme {

    /**
     * The only instance; the private constructor prevents others, and the object holds no state.
     */
    public static final PrivacyTheme INSTANCE = new PrivacyTheme();

    private PrivacyTheme() {
    }

    /**
     * The int parameter is only forwarded to the trace call; the returned typography does not
     * depend on it.
     */
    public final PrivacyTypography getTypography(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(475550536, i, -1, "com.dalrera.android.services.privacy.ui.PrivacyTheme.<get-typography> (PrivacyTheme.kt:37)");
        }
        // consume records the read, so the calling composable recomposes when a different
        // typography is provided.
        PrivacyTypography typography = (PrivacyTypography) composer.consume(PrivacyLocals.getTypography());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return typography;
    }

    /**
     * Same pattern as getTypography, reading the dimensions local.
     */
    public final PrivacyDimensions getDimensions(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(24982822, i, -1, "com.dalrera.android.services.privacy.ui.PrivacyTheme.<get-dimensions> (PrivacyTheme.kt:45)");
        }
        PrivacyDimensions dimensions = (PrivacyDimensions) composer.consume(PrivacyLocals.getDimensions());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return dimensions;
    }

    /**
     * Same pattern, reading the shapes local.
     */
    public final PrivacyShapes getShapes(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(961614251, i, -1, "com.dalrera.android.services.privacy.ui.PrivacyTheme.<get-shapes> (PrivacyTheme.kt:53)");
        }
        PrivacyShapes shapes = (PrivacyShapes) composer.consume(PrivacyLocals.getShapes());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return shapes;
    }

    /**
     * Same pattern, reading the drawables local.
     */
    public final PrivacyDrawables getDrawables(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1483939922, i, -1, "com.dalrera.android.services.privacy.ui.PrivacyTheme.<get-drawables> (PrivacyTheme.kt:61)");
        }
        PrivacyDrawables drawables = (PrivacyDrawables) composer.consume(PrivacyLocals.getDrawables());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return drawables;
    }

    /**
     * Same pattern, reading the displays local.
     */
    public final PrivacyDisplays getDisplays(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1030150710, i, -1, "com.dalrera.android.services.privacy.ui.PrivacyTheme.<get-displays> (PrivacyTheme.kt:69)");
        }
        PrivacyDisplays displays = (PrivacyDisplays) composer.consume(PrivacyLocals.getDisplays());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return displays;
    }

    /**
     * Same pattern, reading the color scheme local.
     */
    public final PrivacyColorScheme getColorScheme(Composer composer, int i) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1440977605, i, -1, "com.dalrera.android.services.privacy.ui.PrivacyTheme.<get-colorScheme> (PrivacyTheme.kt:29)");
        }
        PrivacyColorScheme colorScheme = (PrivacyColorScheme) composer.consume(PrivacyLocals.getColorScheme());
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        return colorScheme;
    }
}
