/*
 * Stateless shared function that casts its argument to Class and returns
 * ReflectionSupport.mapClass for it.
 */
package reflect.types;

import kotlin.jvm.functions.Function1;

class ClassMapper implements Function1 {
    public static final ClassMapper INSTANCE = new ClassMapper();

    public ClassMapper() {
    }

    @Override
    public Object invoke(Object o) {
        return ReflectionSupport.mapClass((Class) o);
    }
}
