/*
 * Draws recordBottomInfoView for the RecordBottomInfoData it was built with, passing a remembered
 * no-op as the callback.
 */
package app.records;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

final class PreviewQuotaLambda implements Function2 {
    final RecordBottomInfoData info;

    /**
     * Callback body: does nothing and returns Unit.
     */
    private static final Unit noOp() {
        return Unit.INSTANCE;
    }

    PreviewQuotaLambda(RecordBottomInfoData recordBottomInfoData) {
        this.info = recordBottomInfoData;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Generic entry point; the second argument may be any Number and is narrowed to int.
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int i) {
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1037446924, i, -1, "com.welvelia.android.gen8.core.ui.record.ComposableSingletons$RecordsScreenKt.lambda-4.<anonymous>.<anonymous> (RecordsScreen.kt:716)");
        }
        RecordBottomInfoData recordBottomInfoData = this.info;
        // The replace group scopes the remembered slot; rememberedValue yields Empty on first
        // composition, so the no-op is created once and the same instance is reused afterwards,
        // keeping the callback argument equal across recompositions. endReplaceGroup must close
        // the group before the next call.
        composer.startReplaceGroup(41647391);
        Object obj = composer.rememberedValue();
        if (obj == Composer.Companion.getEmpty()) {
            obj = (Function0) () -> noOp();
            composer.updateRememberedValue(obj);
        }
        Function0 function0 = (Function0) obj;
        composer.endReplaceGroup();
        RecordsScreenKt.recordBottomInfoView(recordBottomInfoData, function0, null, composer, 48, 4);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
