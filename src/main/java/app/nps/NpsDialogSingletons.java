package app.nps;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class NpsDialogSingletons {
    public static final NpsDialogSingletons INSTANCE = new NpsDialogSingletons();
    /**
     * Built once at class load and shared. Each key here matches the trace id its lambda passes to
     * traceEventStart, so the two must change together.
     */
    public static Function2 lambda1 = ComposableLambdaKt.composableLambdaInstance(453414287, false, NpsDialogLambda1.INSTANCE);
    public static Function2 lambda2 = ComposableLambdaKt.composableLambdaInstance(1720847505, false, NpsDialogLambda2.INSTANCE);
    public static Function2 lambda3 = ComposableLambdaKt.composableLambdaInstance(2036805731, false, NpsDialogLambda3.INSTANCE);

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
