package app.nps;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class NpsPromoteDialogSingletons {
    public static final NpsPromoteDialogSingletons INSTANCE = new NpsPromoteDialogSingletons();
    public static Function2 lambda1 = ComposableLambdaKt.composableLambdaInstance(-1648800805, false, NpsPromoteDialogLambda1.INSTANCE);
    /**
     * No getter exists for lambda2; it is read through the static field.
     */
    public static Function2 lambda2 = ComposableLambdaKt.composableLambdaInstance(2115408025, false, NpsPromoteDialogLambda2.INSTANCE);

    public final Function2 getLambda1() {
        return lambda1;
    }
}
