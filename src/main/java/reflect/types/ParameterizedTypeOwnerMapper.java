package reflect.types;

import pm.l_2;

import java.lang.reflect.ParameterizedType;

/**
 * Maps a ParameterizedType to its owner type. Other inputs throw ClassCastException.
 */
class ParameterizedTypeOwnerMapper implements l_2 {
    public static final ParameterizedTypeOwnerMapper INSTANCE = new ParameterizedTypeOwnerMapper();

    public ParameterizedTypeOwnerMapper() {
    }

    @Override
    public Object invoke(Object p0) {
        return ParameterizedTypeUtils.ownerType((ParameterizedType) p0);
    }
}
