/*
 * Holds three singleton composable lambdas that nest into one screen: lambda3 applies Gen8Theme
 * around lambda2, lambda2 puts a Material3 Surface around lambda1, and lambda1 draws the reminder
 * settings screen without a top app bar.
 */
package app.favorites;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class ChannelsComposables {
    public static final ChannelsComposables INSTANCE = new ChannelsComposables();

    public static Function2 lambda1 = ComposableLambdaKt.composableLambdaInstance(1053705474, false, Line1Lambda.INSTANCE);

    public static Function2 lambda2 = ComposableLambdaKt.composableLambdaInstance(657656317, false, Line2Lambda.INSTANCE);

    public static Function2 lambda3 = ComposableLambdaKt.composableLambdaInstance(1714251208, false, Line3Lambda.INSTANCE);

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
