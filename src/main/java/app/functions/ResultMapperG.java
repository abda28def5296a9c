/*
 * Stateless shared function: it hands a SplashSettingsModel to LandlineDao.toState and returns
 * that. Other argument types fail the cast.
 */
package app.functions;

import app.splash.SplashSettingsModel;

import kotlin.jvm.functions.Function1;

class StateMapper implements Function1 {
    public static final StateMapper INSTANCE = new StateMapper();

    public StateMapper() {}

    @Override
    public Object invoke(Object obj) {
        return LandlineDao.toState((SplashSettingsModel) obj);
    }
}
