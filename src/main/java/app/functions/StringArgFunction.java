/*
 * Binds one SplashSettingsHolder, and on each call passes it together with the String argument to
 * SplashSettingsHolder.applyValue, returning that result.
 */
package app.functions;

import kotlin.jvm.functions.Function1;

class StringArgFunction implements Function1 {
    private final SplashSettingsHolder target;

    public StringArgFunction(SplashSettingsHolder splashSettingsHolder) {
        this.target = splashSettingsHolder;
    }

    @Override
    public Object invoke(Object obj) {
        return SplashSettingsHolder.applyValue(target, (String) obj);
    }
}
