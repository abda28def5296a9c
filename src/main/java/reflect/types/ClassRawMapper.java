package reflect.types;

import pm.l_2;

/**
 * Stateless mapper through ReflectionSupport.mapRawClass. Non-Class input throws
 * ClassCastException.
 */
class ClassRawMapper implements l_2 {
    public static final ClassRawMapper INSTANCE = new ClassRawMapper();

    public ClassRawMapper() {
    }

    @Override
    public Object invoke(Object o) {
        return ReflectionSupport.mapRawClass((Class) o);
    }
}
