/*
 * Gives composable code one shared entry point to the current theme values. Each getter reads a
 * CompositionLocal from WelbeViaTheme2 through Composer.consume, which yields the value from the
 * nearest provider above the caller or the local's default. Each read is bracketed with trace
 * events, but only while composition tracing is active. The getters must be called during
 * composition with the active Composer.
 */
package app.welbevia.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

public final class WelbeViaTheme {

    /**
     * Single shared instance; the private constructor prevents any other.
     */
    public static final WelbeViaTheme INSTANCE = new WelbeViaTheme();

    private WelbeViaTheme() {
    }

    public WelbeViaBrushes getBrushes(Composer $composer, int $changed) {

        // $changed is used only as trace metadata, and the numeric key only labels this getter's
        // trace event.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-844426248, $changed, -1, "com.dalrera.android.services.welbevia.ui.WelbeViaTheme.<get-brushes> (Theme.kt:68)");
        }

        // Brushes are read from the local returned by getLocalPopupConfig; the cast throws
        // ClassCastException if that local holds another type.
        WelbeViaBrushes welbeViaBrushes = (WelbeViaBrushes) $composer.consume(WelbeViaTheme2.getLocalPopupConfig());

        if (ComposerKt.isTraceInProgress()) {
            // Closes the event opened above; the start and end checks must stay paired so the
            // trace stays balanced.
            ComposerKt.traceEventEnd();
        }

        return welbeViaBrushes;
    }

    public ThemeColors getColors(Composer $composer, int $changed) {

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(550390546, $changed, -1, "com.dalrera.android.services.welbevia.ui.WelbeViaTheme.<get-colors> (Theme.kt:36)");
        }

        ThemeColors themeColors = (ThemeColors) $composer.consume(WelbeViaTheme2.getLocalColors());

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return themeColors;
    }

    public WelbeViaDimensions getDimensions(Composer $composer, int $changed) {

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1228467441, $changed, -1, "com.dalrera.android.services.welbevia.ui.WelbeViaTheme.<get-dimensions> (Theme.kt:52)");
        }

        WelbeViaDimensions welbeViaDimensions = (WelbeViaDimensions) $composer.consume(WelbeViaTheme2.getLocalDimensions());

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return welbeViaDimensions;
    }

    public WelbeViaDisplay getDisplay(Composer $composer, int $changed) {

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(846273286, $changed, -1, "com.dalrera.android.services.welbevia.ui.WelbeViaTheme.<get-display> (Theme.kt:74)");
        }

        WelbeViaDisplay welbeViaDisplay = (WelbeViaDisplay) $composer.consume(WelbeViaTheme2.getLocalDisplay());

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return welbeViaDisplay;
    }

    public WelbeViaShapes getShapes(Composer $composer, int $changed) {

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(584616660, $changed, -1, "com.dalrera.android.services.welbevia.ui.WelbeViaTheme.<get-shapes> (Theme.kt:60)");
        }

        // Shapes come from the local returned by getLocalButtonConfig, so changing what that local
        // provides changes the shapes returned here.
        WelbeViaShapes welbeViaShapes = (WelbeViaShapes) $composer.consume(WelbeViaTheme2.getLocalButtonConfig());

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return welbeViaShapes;
    }

    public WelbeViaTypography getTypography(Composer $composer, int $changed) {

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-472007759, $changed, -1, "com.dalrera.android.services.welbevia.ui.WelbeViaTheme.<get-typography> (Theme.kt:44)");
        }

        WelbeViaTypography welbeViaTypography = (WelbeViaTypography) $composer.consume(WelbeViaTheme2.getLocalTypography());

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return welbeViaTypography;
    }
}
