package reflect.types;

import pm.l_2;

import java.lang.reflect.ParameterizedType;

/**
 * Maps a ParameterizedType to its raw type. Other inputs throw ClassCastException.
 */
class ParameterizedTypeMapper implements l_2 {
    public static final ParameterizedTypeMapper INSTANCE = new ParameterizedTypeMapper();

    public ParameterizedTypeMapper() {
    }

    @Override
    public Object invoke(Object p0) {
        return ParameterizedTypeUtils.rawType((ParameterizedType) p0);
    }
}
