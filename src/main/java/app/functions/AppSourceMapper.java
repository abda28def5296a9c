/*
 * Stateless shared function: it casts its argument to ApplicationWsItem and returns
 * Mappers.ApplicationMapper.map of it. Any other type throws ClassCastException.
 */
package app.functions;

import app.applications.ApplicationWsItem;

import kotlin.jvm.functions.Function1;

class AppSourceMapper implements Function1 {
    public static final AppSourceMapper INSTANCE = new AppSourceMapper();

    public AppSourceMapper() {}

    @Override
    public Object invoke(Object obj) {
        return Mappers.ApplicationMapper.map((ApplicationWsItem) obj);
    }
}
