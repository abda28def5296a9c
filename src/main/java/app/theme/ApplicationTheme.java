package app.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

/**
 * Stateless singleton exposing the values currently provided through composition locals.
 */
public final class ApplicationTheme {

    public static final ApplicationTheme INSTANCE = new ApplicationTheme();

    private ApplicationTheme() {
    }

    /**
     * Must be called during composition. Returns the colors nearest the call site. The cast fails
     * if the local holds another type.
     */
    public ApplicationColors getColors(Composer $composer, int $changed) {

        // Trace start and end must stay paired. An early return between them would leave the trace
        // event open.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-434753159, $changed, -1, "com.dalrera.android.services.core.sfr.ui.application.ApplicationTheme.<get-colors> (ApplicationTheme.kt:16)");
        }

        ApplicationColors applicationColors = (ApplicationColors) $composer.consume(ApplicationTheme2.getLocalApplicationColors());

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return applicationColors;
    }

    public ApplicationDimensions getDimensions(Composer $composer, int $changed) {

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2008356188, $changed, -1, "com.dalrera.android.services.core.sfr.ui.application.ApplicationTheme.<get-dimensions> (ApplicationTheme.kt:26)");
        }

        ApplicationDimensions applicationDimensions = (ApplicationDimensions) $composer.consume(ApplicationTheme2.getLocalApplicationDimensions());

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return applicationDimensions;
    }

    public ApplicationTypography getTypography(Composer $composer, int $changed) {

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1893409146, $changed, -1, "com.dalrera.android.services.core.sfr.ui.application.ApplicationTheme.<get-typography> (ApplicationTheme.kt:21)");
        }

        ApplicationTypography applicationTypography = (ApplicationTypography) $composer.consume(ApplicationTheme2.getLocalApplicationTypography());

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return applicationTypography;
    }
}
