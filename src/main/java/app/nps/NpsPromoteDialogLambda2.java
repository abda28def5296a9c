package app.nps;

import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import app.nps.NpsImages;
import app.nps.NpsStrings;

final class NpsPromoteDialogLambda2 implements Function2 {
    public static final NpsPromoteDialogLambda2 INSTANCE = new NpsPromoteDialogLambda2();

    NpsPromoteDialogLambda2() {
    }

    /**
     * Draws the same feedback icon and description as NpsPromoteDialogLambda1.
     */
    public final void render(Composer $composer, int $changed) {
        // When the caller reports no change and the composer may skip, the icon stays as last
        // drawn.
        if (($changed & 3) == 2 && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(2115408025, $changed, -1, "com.dalrera.android.services.core.ui.nps.ComposableSingletons$NpsPromoteDialogKt.lambda-2.<anonymous> (NpsPromoteDialog.kt:71)");
            }

            Painter painter = PainterResources_androidKt.painterResource(NpsImages.ic_feedback, $composer, 0);
            String contentDescription = StringResources_androidKt.stringResource(NpsStrings.nps_description_icon_content, $composer, 0);
            IconKt.Icon_ww6aTOc_3(painter, contentDescription, null, 0L, $composer, 0, 12);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // p2 must be a Number or the cast throws; the call always yields Unit.
        this.render((Composer) p1, ((Number) p2).intValue());
        return Unit.INSTANCE;
    }
}
