/*
 * Stateless shared function that returns ParameterizedTypeUtils.rawType for a ParameterizedType
 * argument; any other argument type throws ClassCastException.
 */
package reflect.types;

import kotlin.jvm.functions.Function1;

import java.lang.reflect.ParameterizedType;

class ParameterizedTypeMapper implements Function1 {
    public static final ParameterizedTypeMapper INSTANCE = new ParameterizedTypeMapper();

    public ParameterizedTypeMapper() {
    }

    @Override
    public Object invoke(Object p0) {
        return ParameterizedTypeUtils.rawType((ParameterizedType) p0);
    }
}
