/*
 * Singleton composable for RecordsScreenComposables.lambda2: draws the record icon tinted with the
 * tertiary color, with a content description from ResourceIds.tertiaryIconDescription.
 */
package app.records;

import androidx.compose.material3.IconKt;
import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import app.base.Drawables;
import app.base.ResourceIds;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class TertiaryIconLambda implements Function2 {
    public static final TertiaryIconLambda INSTANCE = new TertiaryIconLambda();

    TertiaryIconLambda() {
    }

    public final void content(Composer composer, int i) {
        // Skips the body when the low change bits equal 2 and the composer allows skipping.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-990506877, i, -1, "com.welvelia.android.gen8.core.ui.record.ComposableSingletons$RecordsScreenKt.lambda-2.<anonymous> (RecordsScreen.kt:587)");
        }
        // Tint comes from ComposeCalls.tertiaryColor during composition, held as a Compose color
        // in a long.
        long tertiary_0d7_KjU = ComposeCalls.tertiaryColor(composer, 0);
        // painterResource and stringResource both resolve through the composer; the drawable is
        // shared with OnBackgroundIconLambda, so the two differ only in tint and description.
        ComposeCalls.icon(PainterResources_androidKt.painterResource(Drawables.recordIcon, composer, 0), StringResources_androidKt.stringResource(ResourceIds.tertiaryIconDescription, composer, 0), tertiary_0d7_KjU, composer, 0);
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
