/*
 * Draws the automirrored filled back arrow as an icon labelled with the backIconDescription
 * string. It does this as a composable lambda whose invoke takes a Composer and a boxed change
 * mask and returns Unit.
 */
package login2;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import app.base.Strings;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

final class LambdaOneBackIcon implements Function2 {
    public static final LambdaOneBackIcon INSTANCE = new LambdaOneBackIcon();

    public final void render(Composer composer, int changed) {
        // Drawing is skipped only when the low two bits of changed equal 2 and the composer
        // reports it may skip; skipToGroupEnd then moves past this group so the composer stays in
        // step.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            // Trace start and end are each guarded, so nothing is traced when tracing is off.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2094988135, changed, -1, "com.dalrera.android.services.account.ui.login.composable.ComposableSingletons$LoginAccountTopBarKt.lambda-1.<anonymous> (LoginAccountTopBar.kt:45)");
            }
            // The modifier and the tint are left at their defaults.
            IconCalls.icon(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), StringResources_androidKt.stringResource(Strings.backIconDescription, composer, 0), composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
                return;
            }
            return;
        }
        composer.skipToGroupEnd();
    }

    @Override
    public Object invoke(Object o, Object o2) {
        render((Composer) o, ((Number) o2).intValue());
        return Unit.INSTANCE;
    }
}
