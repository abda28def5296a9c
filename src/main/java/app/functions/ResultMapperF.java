/*
 * Stateless shared function: it passes a SplashSettingsModel to LandlineDao.toResult and returns
 * the result. Any other argument fails the cast.
 */
package app.functions;

import app.splash.SplashSettingsModel;

import kotlin.jvm.functions.Function1;

class ResultMapper implements Function1 {
    public static final ResultMapper INSTANCE = new ResultMapper();

    public ResultMapper() {}

    @Override
    public Object invoke(Object obj) {
        return LandlineDao.toResult((SplashSettingsModel) obj);
    }
}
