/*
 * Singleton composable for RecordsScreenComposables.lambda3: draws the record icon tinted with the
 * onBackground color and given a content-description string from a resource.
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

final class OnBackgroundIconLambda implements Function2 {
    public static final OnBackgroundIconLambda INSTANCE = new OnBackgroundIconLambda();

    OnBackgroundIconLambda() {
    }

    public final void content(Composer composer, int i) {
        // Skips the body when the low change bits equal 2 and the composer allows skipping.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-881443762, i, -1, "com.welvelia.android.gen8.core.ui.record.ComposableSingletons$RecordsScreenKt.lambda-3.<anonymous> (RecordsScreen.kt:693)");
        }
        // Read during composition from ComposeCalls.onBackgroundColor, as a Compose color packed
        // in a long rather than an ARGB int.
        long onBackground_0d7_KjU = ComposeCalls.onBackgroundColor(composer, 0);
        // Same drawable as TertiaryIconLambda; only the tint and the description resource differ,
        // so changing Drawables.recordIcon changes both icons.
        ComposeCalls.icon(PainterResources_androidKt.painterResource(Drawables.recordIcon, composer, 0), StringResources_androidKt.stringResource(ResourceIds.onBackgroundIconDescription, composer, 0), onBackground_0d7_KjU, composer, 0);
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
