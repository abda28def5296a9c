/*
 * Holds four singleton composable lambdas for the records screen: a divider, the record icon in
 * two tints, and a sample bottom info preview. Each key equals the trace key inside its lambda.
 */
package app.records;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class RecordsScreenComposables {
    public static final RecordsScreenComposables INSTANCE = new RecordsScreenComposables();

    public static Function2 lambda1 = ComposableLambdaKt.composableLambdaInstance(-811929515, false, DividerLambda.INSTANCE);

    public static Function2 lambda2 = ComposableLambdaKt.composableLambdaInstance(-990506877, false, TertiaryIconLambda.INSTANCE);

    public static Function2 lambda3 = ComposableLambdaKt.composableLambdaInstance(-881443762, false, OnBackgroundIconLambda.INSTANCE);

    /**
     * lambda4 has no getter in this class; callers read the public static field directly.
     */
    public static Function2 lambda4 = ComposableLambdaKt.composableLambdaInstance(1631321415, false, PreviewLambda.INSTANCE);

    public final Function2 getLambda1() {
        return lambda1;
    }

    public final Function2 getLambda2() {
        return lambda2;
    }

    public final Function2 getLambda3() {
        return lambda3;
    }
}
