/*
 * Stateless shared function that maps a Class argument through ReflectionSupport.mapRawClass, and
 * fails the cast for any other type.
 */
package reflect.types;

import kotlin.jvm.functions.Function1;

class ClassRawMapper implements Function1 {
    public static final ClassRawMapper INSTANCE = new ClassRawMapper();

    public ClassRawMapper() {
    }

    @Override
    public Object invoke(Object o) {
        return ReflectionSupport.mapRawClass((Class) o);
    }
}
