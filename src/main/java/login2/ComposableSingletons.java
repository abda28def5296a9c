/*
 * Holds two composable lambdas that are built once when the class initializes and then shared by
 * every caller through the getters. Each wraps a singleton renderer, and its numeric key matches
 * the key that renderer traces with.
 */
package login2;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class ComposableSingletons {

    public static final ComposableSingletons INSTANCE = new ComposableSingletons();

    public static Function2 lambda1;
    public static Function2 lambda2;

    public final Function2 getLambda1() {
        return lambda1;
    }

    static {
        lambda1 = ComposableLambdaKt.composableLambdaInstance(2094988135, false, LambdaOneBackIcon.INSTANCE);
        lambda2 = ComposableLambdaKt.composableLambdaInstance(-1882008432, false, LambdaTwoPainterIcon.INSTANCE);
    }

    public final Function2 getLambda2() {
        return lambda2;
    }
}
