/*
 * Caches three composable lambdas, each under its own fixed key, that nest into one another. The
 * third applies Gen8Theme around the second, the second wraps the first in a surface, and the
 * first draws the record settings screen with no top app bar. The getters return whatever the
 * static fields currently hold.
 */
package app.record;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class RecordSettingsComposables {
    public static final RecordSettingsComposables INSTANCE = new RecordSettingsComposables();
    public static Function2 recordSettingsLambda1 = ComposableLambdaKt.composableLambdaInstance(-1451442795, false, RecordSettingsLambda1.INSTANCE);
    public static Function2 recordSettingsLambda2 = ComposableLambdaKt.composableLambdaInstance(1770614864, false, RecordSettingsLambda2.INSTANCE);
    public static Function2 recordSettingsLambda3 = ComposableLambdaKt.composableLambdaInstance(-987562533, false, RecordSettingsLambda3.INSTANCE);

    public final Function2 getLambda1() {
        return recordSettingsLambda1;
    }

    public final Function2 getLambda2() {
        return recordSettingsLambda2;
    }

    public final Function2 getLambda3() {
        return recordSettingsLambda3;
    }
}
