/*
 * Stateless shared function: it hands a SplashSettingsModel to LandlineDao.toValue and returns
 * that. Other argument types fail the cast.
 */
package app.functions;

import app.splash.SplashSettingsModel;

import kotlin.jvm.functions.Function1;

class ValueMapper implements Function1 {
    public static final ValueMapper INSTANCE = new ValueMapper();

    public ValueMapper() {}

    @Override
    public Object invoke(Object obj) {
        return LandlineDao.toValue((SplashSettingsModel) obj);
    }
}
