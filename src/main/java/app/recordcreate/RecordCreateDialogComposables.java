/*
 * Holds three Compose lambdas that are created once in the static initializer and nest inside one
 * another. Lambda 3 applies the app theme around lambda 2, and lambda 2 wraps lambda 1's
 * selected-line banner in a Surface.
 */
package app.recordcreate;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class RecordCreateDialogComposables {
    public static final RecordCreateDialogComposables INSTANCE;
    public static Function2 lambda1;
    public static Function2 lambda2;
    public static Function2 lambda3;

    public final Function2 getLambda1() {
        return lambda1;
    }

    public final Function2 getLambda2() {
        return lambda2;
    }

    public final Function2 getLambda3() {
        return lambda3;
    }

    static {
        RecordCreateDialogComposables recordCreateDialogComposables = new RecordCreateDialogComposables();
        INSTANCE = recordCreateDialogComposables;
        // Each key passed here matches the one its lambda uses in traceEventStart. Lambdas 2 and 3
        // read their inner lambda through the getters when they render, not when they are built.
        lambda1 = ComposableLambdaKt.composableLambdaInstance(-2113947909, false, RecordCreateDialogLambda1.INSTANCE);
        lambda2 = ComposableLambdaKt.composableLambdaInstance(-94599050, false, RecordCreateDialogLambda2.INSTANCE);
        lambda3 = ComposableLambdaKt.composableLambdaInstance(-926029631, false, RecordCreateDialogLambda3.INSTANCE);
    }
}
