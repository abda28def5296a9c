/*
 * Singleton composable for RecordsScreenComposables.lambda4 that shows the record bottom info bar
 * with fixed sample data: it builds a RecordBottomInfoData and hands it to PreviewQuotaLambda
 * inside a surface.
 */
package app.records;

import androidx.compose.material3.SurfaceKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.dalrera.android.tv.authent.model.VinciLine;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class PreviewLambda implements Function2 {
    public static final PreviewLambda INSTANCE = new PreviewLambda();

    PreviewLambda() {
    }

    public final void content(Composer composer, int i) {
        // Skips the body when the low change bits equal 2 and the composer allows skipping.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1631321415, i, -1, "com.welvelia.android.gen8.core.ui.record.ComposableSingletons$RecordsScreenKt.lambda-4.<anonymous> (RecordsScreen.kt:710)");
        }
        // The sample holds a mobile line with status ACTIVATED, a quota text and a fraction of
        // 0.4f; the text and the fraction are separate values, and nothing here derives one from
        // the other. A new instance is built on every run that is not skipped.
        RecordBottomInfoData recordBottomInfoData = new RecordBottomInfoData(new VinciLine.VinciMobileLine("0123456789", "ACME", "ACTIVATED", true, "Pseudo ", null), "Quota disponible : 60h / 100h", Float.valueOf(0.4f));
        // rememberComposableLambda keeps one inner lambda across recompositions. Its key matches
        // PreviewQuotaLambda's trace key; the surface's other arguments keep their defaults.
        ComposeCalls.surface((Function2) ComposableLambdaKt.rememberComposableLambda(1037446924, true, new PreviewQuotaLambda(recordBottomInfoData), composer, 54), composer, 0);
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
