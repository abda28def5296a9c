package reflect.types;

import pm.l_2;

/**
 * Stateless mapper through ReflectionSupport.mapClass. Non-Class input throws ClassCastException.
 */
class ClassMapper implements l_2 {
    public static final ClassMapper INSTANCE = new ClassMapper();

    public ClassMapper() {
    }

    @Override
    public Object invoke(Object o) {
        return ReflectionSupport.mapClass((Class) o);
    }
}
