/*
 * Stateless shared function that returns ParameterizedTypeUtils.ownerType for a ParameterizedType
 * argument; any other argument type throws ClassCastException at the cast.
 */
package reflect.types;

import kotlin.jvm.functions.Function1;

import java.lang.reflect.ParameterizedType;

class ParameterizedTypeOwnerMapper implements Function1 {
    public static final ParameterizedTypeOwnerMapper INSTANCE = new ParameterizedTypeOwnerMapper();

    public ParameterizedTypeOwnerMapper() {
    }

    @Override
    public Object invoke(Object p0) {
        return ParameterizedTypeUtils.ownerType((ParameterizedType) p0);
    }
}
